/*
 * Robolectric tests drive the main screen after a login against the stub server that Host starts
 * once for the class. They switch the five tabs and read the socket and GPS status texts. They
 * also check which service actions follow the working events, and that a token the server refuses
 * sends the app back to login. Home and Menu are reached through the "f" plus index tags of the
 * pager's fragments, and Host.next() hands back the activity each click starts. The settings test
 * opens and closes its screen three times, so each session reads what the one before it stored.
 */
package com.tormerex.app.jobs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Switch
import androidx.viewpager2.widget.ViewPager2
import com.tormerex.app.Host
import com.tormerex.app.R
import com.tormerex.app.data.repository.ProfileRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.AppEvent
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.ui.activity.archive.DeliveryArchiveActivity
import com.tormerex.app.ui.activity.charge.ChargeActivity
import com.tormerex.app.ui.activity.design.DesignActivity
import com.tormerex.app.ui.activity.login.LoginActivity
import com.tormerex.app.ui.activity.main.MainActivity
import com.tormerex.app.ui.activity.office.OfficeActivity
import com.tormerex.app.ui.activity.profile.ProfileActivity
import com.tormerex.app.ui.activity.setting.SettingActivity
import com.tormerex.app.ui.activity.wallet.TransactionsActivity
import com.tormerex.app.ui.fragment.alert.AlertFragment
import com.tormerex.app.ui.fragment.delivery.DeliveryFragment
import com.tormerex.app.ui.fragment.home.HomeFragment
import com.tormerex.app.ui.fragment.menu.MenuFragment
import com.tormerex.app.ui.fragment.mission.MissionFragment
import com.tormerex.app.ui.view.XSliderBanner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs 3, 4, 16 and 17: the main screen, its Home and Menu tabs, and the settings. */
@RunWith(RobolectricTestRunner::class)
class MainAndMenuTest {
    companion object {
        /**
         * Runs once before any test of the class, so all tests share one stub server and whatever
         * state earlier tests left in it.
         */
        @BeforeClass @JvmStatic fun stub() = Host.startStub()
    }

    /**
     * Uses the same token storage as the app, so a test can plant a refused token or check that
     * signing out removed the stored one.
     */
    private val tokens = TokenStore(Host.app)

    /**
     * Permissions and login come first, so MainActivity starts with a session and with location
     * allowed.
     */
    private fun mainAfterLogin(): MainActivity {
        Host.grantUserPermissions()
        Host.logIn()
        return Host.launch(MainActivity::class.java)
    }

    /**
     * Pager fragments are found by the tag "f" plus their position, e.g. "f4" for Menu; the !!
     * fails the test at once if that page was never created.
     */
    private fun tab(main: MainActivity, index: Int): View =
        main.supportFragmentManager.findFragmentByTag("f$index")!!.requireView()

    /** Clicks [view] and returns the activity it opens, built as the app starts it. */
    private fun opens(view: View): Activity? {
        view.performClick()
        return Host.next()
    }

    /**
     * Reads the credit through the repository and groups its digits with the default locale's
     * separator, e.g. 1500000 as "1,500,000" under an English locale, to match the balance text on
     * screen.
     */
    private fun credit() = String.format("%,d", runBlocking { ProfileRepository().profile() }.data!!.credit)

    @Test fun job3_mainHostsFiveTabsShowsSocketStateAndFollowsSessionEvents() {
        val main = mainAfterLogin()
        val pager = main.findViewById<ViewPager2>(R.id.viewPager)
        val navs = listOf(R.id.nav_home, R.id.navTab2, R.id.navTab3, R.id.navTab4, R.id.navTab5)
        val kinds = listOf(HomeFragment::class, DeliveryFragment::class, MissionFragment::class, AlertFragment::class, MenuFragment::class)
        // Going from the last tab down means the Home click also follows a move away from Home,
        // instead of only confirming the pager's first page.
        for (i in navs.indices.reversed()) {
            main.findViewById<View>(navs[i]).performClick()
            Host.pump(100)
            assertEquals(i, pager.currentItem)
            assertTrue(kinds[i].isInstance(main.supportFragmentManager.findFragmentByTag("f$i")))
        }
        // waitFor polls until the socket status shows the online text or gives up, since the
        // connection comes up asynchronously.
        assertTrue(Host.waitFor { "آنلاین" in Host.texts(main.findViewById<View>(R.id.wsStatus)) })
        assertEquals(listOf("GPS غیرفعال"), Host.texts(main.findViewById<View>(R.id.gpsStatus)))

        // Main screens left open by other tests of this class collect the same events.
        fun servicesStarted() = generateSequence { shadowOf(Host.app).nextStartedService?.action }.toSet()
        // This first call only empties the queue of started services, so each later check sees
        // just what one event caused.
        servicesStarted()
        ShareEvents.trySend(AppEvent.UserWorkingStarted)
        Host.pump(200)
        // Comparing sets lets several open main screens starting the same action count once.
        assertEquals(setOf("com.tormerex.app.ACTION_START_WORKING"), servicesStarted())
        ShareEvents.trySend(AppEvent.UserWorkingStoped)
        Host.pump(200)
        assertEquals(setOf("com.tormerex.app.ACTION_STOP_WORKING"), servicesStarted())

        // A token the server no longer knows: profile/info answers 401 and main signs out.
        tokens.saveToken("revoked-token")
        Host.launch(MainActivity::class.java)
        // front waits for LoginActivity to be started; the token and the shared profile must both
        // be cleared by then.
        assertNotNull(StartAndLoginTest.front(LoginActivity::class.java))
        assertNull(tokens.getToken())
        assertNull(ShareEvents.profileInfo.value)
    }

    @Test fun job4_homeShowsCreditAndBannersAndOpensArchiveAndOffices() {
        val main = mainAfterLogin()
        val home = tab(main, 0)
        val credit = credit()
        assertTrue(Host.waitFor { credit in Host.texts(home.findViewById<View>(R.id.walletBalance)) })
        val banners = home.findViewById<View>(R.id.imageSlider).findViewById<ViewPager2>(R.id.view_pager)
        // The banner count is read from the pager inside the slider; it reaches 3 once the banners
        // have loaded.
        assertTrue(Host.waitFor { banners.adapter?.itemCount == 3 })
        // New slides replace the old ones' timer: one page a step.
        val slider = home.findViewById<XSliderBanner>(R.id.imageSlider)
        // setImages is called twice with three slides: if the second call left the first timer
        // running, two timers would move the page twice within one delay.
        repeat(2) { slider.setImages(List(3) { "" }, scrollDelay = 1000) }
        val page = banners.currentItem
        // Moves the main looper's clock forward by exactly one scroll delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // One step with wrap-around, e.g. from page 2 to page 0.
        assertEquals((page + 1) % 3, banners.currentItem)
        // Stops the timer so pages don't move during the clicks that follow.
        slider.stopAutoScroll()
        assertTrue(opens(home.findViewById(R.id.xMenuDeliveryHistory)) is DeliveryArchiveActivity)
        assertTrue(opens(home.findViewById(R.id.xMenuButtonOffices)) is OfficeActivity)
    }

    @Test fun job16_menuShowsTheDriverOpensItsItemsAndSignsOut() {
        val main = mainAfterLogin()
        // Clicking the fifth tab makes the pager create the Menu fragment, so the lookup of "f4"
        // finds it.
        main.findViewById<View>(R.id.navTab5).performClick()
        val menu = tab(main, 4)
        val profile = runBlocking { ProfileRepository().profile() }.data!!
        val credit = credit()
        assertTrue(Host.waitFor { Host.texts(menu.findViewById<View>(R.id.userCard)).containsAll(listOf(profile.name, Host.MOBILE)) })
        assertTrue(credit in Host.texts(menu.findViewById<View>(R.id.walletBalance)))
        val items = mapOf(
            R.id.menuSetting to SettingActivity::class, R.id.menuDeliveryArchive to DeliveryArchiveActivity::class,
            R.id.menuMyOffices to OfficeActivity::class, R.id.menuCharge to ChargeActivity::class,
            R.id.menuProfile to ProfileActivity::class, R.id.menuTransactions to TransactionsActivity::class,
            R.id.menuDesign to DesignActivity::class
        )
        // The class's simple name is the failure message, so a failing item names itself.
        for ((id, kind) in items) assertTrue(kind.simpleName, kind.isInstance(opens(menu.findViewById(id))))

        menu.findViewById<View>(R.id.menuSignout).performClick()
        assertNotNull(StartAndLoginTest.front(LoginActivity::class.java))
        assertNull(tokens.getToken())
    }

    @Test fun job17_settingsSwitchesAreStoredAndReadBackOnReopen() {
        /** Opens the settings, reads both switches, flips the given ones and closes the screen. */
        fun session(vararg flip: Int): List<Boolean> {
            // Each session builds a new SettingActivity, so the switches can only show what was
            // stored before. First session: both off, GPS flipped. Second: GPS on, both flipped.
            // Third: GPS off, beep on.
            val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
            Host.pump(300)
            val switches = listOf(R.id.switchEnableGPS, R.id.switchStopBeep).map { screen.get().findViewById<Switch>(it) }
            val read = switches.map { it.isChecked }
            flip.forEach { screen.get().findViewById<Switch>(it).performClick() }
            Host.pump(300)
            // The screen is destroyed before the next session, so no two settings screens are open
            // at once.
            screen.pause().stop().destroy()
            return read
        }
        assertEquals(listOf(false, false), session(R.id.switchEnableGPS))
        assertEquals(listOf(true, false), session(R.id.switchEnableGPS, R.id.switchStopBeep))
        assertEquals(listOf(false, true), session())
    }
}
