package com.tormerex.app.jobs

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.tormerex.app.Host
import com.tormerex.app.R
import com.tormerex.app.config.AppConfig
import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.data.repository.AndroidAppRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.ui.activity.login.LoginActivity
import com.tormerex.app.ui.activity.main.MainActivity
import com.tormerex.app.ui.activity.splash.SplashActivity
import com.tormerex.app.ui.activity.splash.SplashState
import com.tormerex.app.ui.activity.splash.SplashViewModel
import com.tormerex.app.ui.view.XButton
import com.tormerex.app.ui.view.XEdit
import com.tormerex.app.ui.view.XLinkTextView
import com.tormerex.app.ui.view.XPinDigit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import okhttp3.OkHttpClient
import stubs.StubServer
import java.net.URI

/** Jobs 1 and 2: the splash checks and the SMS-code login, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StartAndLoginTest {
    companion object {
        @BeforeClass @JvmStatic fun stub() = Host.startStub()

        /** Brings up the activities the app starts until one of [type] comes to the front. */
        fun <T : Activity> front(type: Class<T>, millis: Long = 20_000): T? {
            var found: T? = null
            Host.waitFor(millis) { Host.next()?.let { if (type.isInstance(it)) found = type.cast(it) }; found != null }
            return found
        }
    }

    private val tokens = TokenStore(Host.app)

    @Test fun job1b_splashAsksForLocationRetriesThenOpensLoginOrMainByTheStoredToken() {
        tokens.clearToken()
        val splash = Host.launch(SplashActivity::class.java)
        // Waits until the splash asks for any permission at all.
        assertTrue(Host.waitFor { shadowOf(splash).lastRequestedPermission != null })
        val asked = shadowOf(splash).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Denies every requested permission by building an array of the same size, then calls the
        // result callback directly.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val retry = splash.findViewById<XButton>(R.id.btnRetry)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals("برای استفاده از اپ نیاز به لوکیشن دارید.", splash.findViewById<TextView>(R.id.tvError).text.toString())
        // Granted before the retry, so the retry gets past the permission check.
        Host.grantUserPermissions()
        retry.performClick()
        assertNotNull("no token opens login", front(LoginActivity::class.java))

        val token = Host.logIn()
        Host.launch(SplashActivity::class.java)
        assertNotNull("a valid token opens main", front(MainActivity::class.java))
        assertEquals(Host.MOBILE, ShareEvents.profileInfo.value?.mobile)
        assertEquals(token, tokens.getToken())

        tokens.saveToken("revoked-token")
        val rejected = Host.launch(SplashActivity::class.java)
        assertNotNull("401 opens login", front(LoginActivity::class.java))
        assertTrue("the rejected splash ends", rejected.isFinishing)
        // Nothing else may be started within 4 seconds, so only one login screen opens.
        assertFalse("one login screen", Host.waitFor(4000) { shadowOf(Host.app).peekNextStartedActivity() != null })
        assertNull(tokens.getToken())
    }

    @Test fun job1a_noServerShowsRetryThatRetries_olderVersionGetsTheUpdateLink() {
        tokens.clearToken()
        Host.grantUserPermissions()
        // The app's client closes its connections first, so the stand-in's port is free to bind again.
        (RetrofitClient.instance.callFactory() as OkHttpClient).connectionPool.evictAll()
        // The port is kept so the stub restarts at the same base URL the app already uses.
        val port = URI(Host.stub!!.baseUrl()).port
        Host.stub!!.stop()
        val splash = Host.launch(SplashActivity::class.java)
        val retry = splash.findViewById<XButton>(R.id.btnRetry)
        val error = splash.findViewById<TextView>(R.id.tvError)
        try {
            assertTrue(Host.waitFor { retry.visibility == View.VISIBLE })
            assertTrue(error.text.toString(), error.text.startsWith("خطا در ارتباط با سرور"))
        } finally {
            // Restarting in finally brings the server back even if the checks above fail, so later
            // tests still have it.
            Host.stub = StubServer.start(port)
        }
        retry.performClick()
        // Retry hides itself at once when clicked.
        assertEquals(View.GONE, retry.visibility)
        assertNotNull("retry goes on to login", front(LoginActivity::class.java))

        // The splash sends 15, the stand-in's newest; an older build is the view model's input 14.
        val vm = SplashViewModel(AndroidAppRepository())
        vm.checkAppVersion(AppConfig.APP_TYPE, "1.9.0", 14)
        assertTrue(Host.waitFor { vm.state.value is SplashState.UpdateRequired })
        val url = (vm.state.value as SplashState.UpdateRequired).appVersionData.newVersionUrl
        assertTrue(url, url!!.startsWith(Host.stub!!.baseUrl() + "/download/"))
    }

    @Test fun job2_loginBySmsCode() {
        tokens.clearToken()
        val login = Host.launch(LoginActivity::class.java)
        Host.pump(100)
        val send = login.findViewById<XButton>(R.id.btnSendCode)
        val verifyGroup = login.findViewById<View>(R.id.groupVerify)
        val timer = login.findViewById<TextView>(R.id.tvTimer)
        val error = login.findViewById<TextView>(R.id.tvError)
        // Sending stays disabled until the terms checkbox is ticked.
        assertFalse(send.isEnabled)
        // On a device with no browser the terms link opens nothing, and the screen stays.
        shadowOf(Host.app).checkActivities(true)
        val terms = login.findViewById<XLinkTextView>(R.id.xlinkTextView)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).first().onClick(terms)
        shadowOf(Host.app).checkActivities(false)
        // Dots loading ends with the loading, not going on in the background.
        val dotsButton = XButton(login, Robolectric.buildAttributeSet().addAttribute(R.attr.x_loading_type, "dots").build())
        login.findViewById<ViewGroup>(android.R.id.content).addView(dotsButton)
        val dots = dotsButton.findViewById<TextView>(R.id.dots)
        dotsButton.setLoading(true)
        Host.pump(600)
        dotsButton.setLoading(false)
        // Four readings 300 ms apart give a single text, so the dots stopped changing once loading
        // ended.
        assertEquals(1, List(4) { Host.pump(300); dots.text.toString() }.toSet().size)
        login.findViewById<CheckBox>(R.id.agreeCheckbox).performClick()
        assertTrue(send.isEnabled)

        fun sendMobile() {
            login.findViewById<XEdit>(R.id.etPhone).editText.setText(Host.MOBILE)
            send.performClick()
            assertTrue(Host.waitFor { verifyGroup.visibility == View.VISIBLE })
        }
        // Boxes are filled in pin.indices order unless an order is given, e.g. 3 downTo 0 for
        // last-to-first.
        fun typePin(pin: String, order: IntProgression = pin.indices) {
            val pinView = login.findViewById<XPinDigit>(R.id.etToken)
            order.forEach { i -> (pinView.getChildAt(i) as EditText).setText(pin[i].toString()) }
        }

        sendMobile()
        assertEquals("زمان باقی‌مانده: 120 ثانیه", timer.text.toString())
        Host.pump(1_200)
        // After 1.2 seconds the countdown has moved from 120 to 119.
        assertEquals("زمان باقی‌مانده: 119 ثانیه", timer.text.toString())

        val code = Host.stub!!.lastCode(Host.MOBILE)!!
        // Chooses a code that cannot match the one the server sent.
        typePin(if (code == "0000") "1111" else "0000")
        assertTrue(Host.waitFor { error.text.isNotEmpty() })
        assertEquals("کد نادرست است", error.text.toString())
        assertNull(tokens.getToken())

        val link = login.findViewById<XLinkTextView>(R.id.xlinkTextViewVerify)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        assertEquals(View.GONE, verifyGroup.visibility)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.groupLogin).visibility)

        sendMobile()
        // Boxes filled from the last one on: the code goes once every box holds its digit.
        typePin(Host.stub!!.lastCode(Host.MOBILE)!!, 3 downTo 0)
        assertNotNull(front(MainActivity::class.java))
        assertNotNull(tokens.getToken())
    }
}
