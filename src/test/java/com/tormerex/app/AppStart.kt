package com.tormerex.app

import android.app.Activity
import com.tormerex.app.ui.activity.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on this machine (see README): Robolectric hosts the launcher activity, grants
 * what a user grants when asked and keeps the main looper running while the app works against
 * the server that -Dapp.server names (or an in-process stand-in). It prints each activity that
 * comes to the front with its visible texts, and saves the last screen as a PNG
 * (-Dapp.screenshot, default target/screen.png). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test fun start() {
        Host.startStub()
        Host.grantUserPermissions()
        var front: Activity = Host.launch(SplashActivity::class.java)
        show(front)
        val end = System.currentTimeMillis() + (System.getProperty("app.seconds") ?: "15").toLong() * 1000
        while (System.currentTimeMillis() < end) {
            Host.pump(200)
            Host.next()?.let { front = it; show(it) }
        }
        show(front)
        val file = File(System.getProperty("app.screenshot") ?: "target/screen.png")
        Host.screenshot(front, file)
        println("Screen saved: ${file.absolutePath}")
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        Host.texts(activity).forEach { println("   $it") }
    }
}
