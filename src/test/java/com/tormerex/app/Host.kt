package com.tormerex.app

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormerex.app.data.dto.login.ConfirmRequestDTO
import com.tormerex.app.data.dto.login.LoginRequestDTO
import com.tormerex.app.data.repository.LoginRepository
import com.tormerex.app.datastore.TokenStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.io.File
import java.time.Duration

/**
 * The host's part of running the app on this machine: the stand-in backend, the permissions a
 * user grants, a running main looper, the activities the app starts, and what they show.
 */
object Host {
    var stub: StubServer? = null
    const val MOBILE = "09121234567"

    /** Starts the stand-in in this process, unless -Dapp.server already points at one. */
    fun startStub() {
        if (System.getProperty("app.server") == null) {
            stub = StubServer.start(0)
            System.setProperty("app.server", stub!!.baseUrl())
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    fun grantUserPermissions() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS
        )
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** Logs the stand-in's driver in through the app's own repository, as the login screen does. */
    fun logIn(): String = runBlocking {
        val repository = LoginRepository()
        val login = repository.login(LoginRequestDTO(mobile = MOBILE, type = "user", code = ""))
        val token = repository.confirm(ConfirmRequestDTO(login.data!!.id!!, stub!!.lastCode(MOBILE)!!)).data!!.token!!
        TokenStore(app).saveToken(token)
        token
    }

    fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** Lets the app work: real time passes for its network threads while the main looper runs. */
    fun pump(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    fun waitFor(millis: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            if (condition()) return true
            pump(50)
        }
        return condition()
    }

    /** The activity the app started last, brought to the front; null when it started none. */
    fun next(): Activity? {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        val type = Class.forName(intent.component?.className ?: return null).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
