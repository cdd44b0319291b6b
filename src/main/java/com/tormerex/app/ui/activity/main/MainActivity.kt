/*
 * Hosts the five-tab main screen after login. A ViewPager2 with swiping turned off is moved only
 * by the tab views. Two status labels mirror ShareEvents.statusFlow while the activity is started.
 * ShareEvents.events is collected for the activity's whole life to log out or to start and stop
 * the taxi meter service. The profile is also loaded through a ProfileViewModel. Back presses go
 * first to the top XDialog and otherwise fall through to the default handling.
 */
package com.tormerex.app.ui.activity.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.tormerex.app.R
import com.tormerex.app.data.repository.ProfileRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.AppEvent
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.network.WebSocketManager
import com.tormerex.app.service.TaxiMeterServiceManager
import com.tormerex.app.ui.activity.login.LoginActivity
import com.tormerex.app.ui.activity.profile.ProfileViewModel
import com.tormerex.app.ui.fragment.alert.AlertFragment
import com.tormerex.app.ui.fragment.delivery.DeliveryFragment
import com.tormerex.app.ui.fragment.home.HomeFragment
import com.tormerex.app.ui.fragment.menu.MenuFragment
import com.tormerex.app.ui.fragment.mission.MissionFragment
import com.tormerex.app.ui.view.XDialog
import com.tormerex.app.ui.view.XLabelStatus
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager2
    private lateinit var wsStatus: XLabelStatus
    private lateinit var gpsStatus: XLabelStatus
    /**
     * The tab views are held in the same order as the pager's pages, so an index in this list is a
     * page position.
     */
    private lateinit var tabs: List<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Dialogs opened by the tabs take the back press first.
                if (XDialog.dismissTopDialog()) return
                // Disabling this callback before re-dispatching makes the dispatcher skip it, so
                // the press reaches the next handler or the default behaviour instead of coming
                // back here.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })

        wsStatus = findViewById(R.id.wsStatus)
        gpsStatus = findViewById(R.id.gpsStatus)

        // Tab order: home, deliveries, mission, alerts, menu.
        viewPager = findViewById(R.id.viewPager)
        // FragmentStateAdapter creates each page's fragment on demand by position.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            // Must match the number of views in tabs and the branches of createFragment.
            override fun getItemCount(): Int = 5

            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> HomeFragment()
                1 -> DeliveryFragment()
                2 -> MissionFragment()
                3 -> AlertFragment()
                else -> MenuFragment()
            }
        }
        // Swiping is off, so pages change only through selectTab.
        viewPager.isUserInputEnabled = false
        // Every tab is kept alive, so the deliveries and mission tabs listen to the socket even
        // before they are opened.
        viewPager.offscreenPageLimit = 4

        tabs = listOf(
            findViewById(R.id.nav_home),
            findViewById(R.id.navTab2),
            findViewById(R.id.navTab3),
            findViewById(R.id.navTab4),
            findViewById(R.id.navTab5)
        )
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { selectTab(index) }
        }
        // Sets the first tab's highlight to match page 0, which the pager already shows.
        selectTab(0)

        lifecycleScope.launch {
            // Collection is cancelled when the activity stops and restarted when it starts again,
            // so the labels are only updated while visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ShareEvents.statusFlow.collect { status ->
                    if (status.websocketConnected) {
                        wsStatus.setText("آنلاین")
                        wsStatus.setStyle("green|tiny")
                    } else {
                        wsStatus.setText("آفلاین")
                        wsStatus.setStyle("red|tiny")
                    }
                    if (status.gpsEnable) {
                        gpsStatus.setText("GPS فعال")
                        gpsStatus.setStyle("green|tiny")
                    } else {
                        gpsStatus.setText("GPS غیرفعال")
                        gpsStatus.setStyle("red|tiny")
                    }
                }
            }
        }

        // Collected for the whole life of the activity, so a logout or a shift change sent while
        // it is in the background is not missed.
        lifecycleScope.launch {
            ShareEvents.events.collect { event ->
                when (event) {
                    is AppEvent.UserLogOut401 -> logout()
                    is AppEvent.UserWorkingStarted ->
                        TaxiMeterServiceManager.startIfNotRunning(this@MainActivity)
                    is AppEvent.UserWorkingStoped ->
                        TaxiMeterServiceManager.stopIfRunning(this@MainActivity)
                }
            }
        }

        // Fills ShareEvents.profileInfo for the home and menu tabs after a fresh login; a 401
        // comes back through UserLogOut401 above.
        val profileViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ProfileViewModel(ProfileRepository()) as T
        })[ProfileViewModel::class.java]
        // Runs on each onCreate, including after a configuration change, although the view model
        // instance itself survives that change.
        profileViewModel.loadProfile()
    }

    private fun selectTab(index: Int) {
        // false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(index, false)
        tabs.forEachIndexed { i, tab ->
            tab.isSelected = i == index
            // Unselected tabs are dimmed. For example, choosing index 2 leaves tabs 0, 1, 3 and 4
            // at 0.5 alpha and tab 2 at 1.
            tab.alpha = if (i == index) 1f else 0.5f
        }
    }

    /**
     * Clears the stored token, stops the meter service, empties ShareEvents data and closes the
     * socket. It then starts LoginActivity in a cleared task so no earlier screen stays under it.
     */
    private fun logout() {
        Log.i("FORGROUND_SERVICE", "MAIN:UserLogOut401")
        TokenStore(this).clearToken()
        TaxiMeterServiceManager.stopIfRunningOnLogout(this)
        ShareEvents.clearDataOnLogout()
        WebSocketManager.close()

        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every activity of the task before LoginActivity starts,
        // so Back from the login screen leaves the app.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
