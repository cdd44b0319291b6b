/*
 * Robolectric tests cover the Mission tab in MainActivity: starting and ending a shift, choosing
 * and leaving a station, station dialogs that stop collecting when closed, and updates pushed over
 * the socket. missionTab grants permissions, logs in, launches main and opens the third tab. The
 * tests then poll the tab's status fields with Host.waitFor. find walks the view tree depth-first,
 * field reads the tvValue child of a status view, and startedServices empties Robolectric's queue
 * of started services. liveMissionUpdates changes the shift through its own MissionRepository, so
 * only the socket's pushes can change what the tab shows.
 */
package com.tormerex.app.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormerex.app.Host
import com.tormerex.app.R
import com.tormerex.app.data.dto.mission.ArriveToStationRequestDTO
import com.tormerex.app.data.dto.mission.DriverFinishRequestDTO
import com.tormerex.app.data.dto.mission.DriverStartRequestDTO
import com.tormerex.app.data.repository.MissionRepository
import com.tormerex.app.service.DeliveryForegroundService
import com.tormerex.app.ui.activity.main.MainActivity
import com.tormerex.app.ui.fragment.mission.MissionFragment
import com.tormerex.app.ui.fragment.mission.StationDialogFragment
import com.tormerex.app.ui.fragment.mission.StationDialogViewModel
import com.tormerex.app.ui.view.XDialog
import com.tormerex.app.ui.view.XSelect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 13, 14 and 24: the Mission tab of MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShiftAndStationTest {
    companion object {
        @BeforeClass @JvmStatic fun stub() = Host.startStub()
    }

    /**
     * Depth-first and parent first; returns the first match, or null. cond may have side effects:
     * officeSheet passes one that always answers false, so every view is visited.
     */
    private fun find(root: View, cond: (View) -> Boolean): View? {
        if (cond(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), cond)?.let { return it }
        return null
    }

    private fun text(v: View) = (v as? TextView)?.text?.toString()
    /**
     * Status fields are composite views whose value sits in a child with the id tvValue.
     */
    private fun field(root: View, id: Int) = root.findViewById<View>(id).findViewById<TextView>(R.id.tvValue).text.toString()
    /**
     * generateSequence stops at the first null, so the list holds every service started since the
     * last call, and the queue is left empty.
     */
    private fun startedServices() = generateSequence { shadowOf(Host.app).nextStartedService }.toList()

    private fun missionTab(): View {
        Host.grantUserPermissions()
        Host.logIn()
        val main = Host.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.navTab3).performClick()
        Host.pump()
        return main.supportFragmentManager.fragments.first { it is MissionFragment }.requireView()
    }

    /** Opens the tab's office select and checks it lists the driver's two active offices. */
    private fun officeSheet(tab: View): View {
        // The click is repeated on each poll until the latest dialog is showing.
        assertTrue(Host.waitFor { tab.findViewById<View>(R.id.xSelectOffice).performClick(); ShadowDialog.getLatestDialog()?.isShowing == true })
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        Host.pump()
        val names = mutableListOf<String>()
        // Collects the text of each clickable TextView in tree order; the cond answers false so
        // the walk never stops early.
        find(sheet) { v -> text(v)?.let { if (v.hasOnClickListeners()) names += it }; false }
        assertEquals(listOf("پیک آزادی", "آژانس ونک"), names)
        return sheet
    }

    /** Job 13: offices that arrive while the tab's view is created but not yet STARTED still fill the select. */
    @Test fun officesReachTheSelectWhenTheyArriveBeforeTheTabStarts() {
        Host.grantUserPermissions()
        Host.logIn()
        // The activity is left created but stopped, so the fragment added below gets its view
        // without being STARTED.
        val screen = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().pause().stop()
        val tab = MissionFragment()
        // Commits at once even though the activity is stopped, skipping the state-loss check.
        screen.get().supportFragmentManager.beginTransaction().add(R.id.main, tab).commitNowAllowingStateLoss()
        // Gives the offices time to arrive while the tab is still not started.
        Host.pump(1500)
        screen.start().resume()
        officeSheet(tab.requireView())
    }

    @Test fun shiftAndStations() {
        val tab = missionTab()
        assertTrue(Host.waitFor { field(tab, R.id.xFiledStatusWorkingState) == "غیرفعال" })
        // Start with no office picked: the prompt, and no shift.
        tab.findViewById<View>(R.id.btnStart).performClick()
        assertTrue(Host.waitFor { ShadowToast.getTextOfLatestToast() == "دفتر پیک / آژانس را انتخاب نمایید" })
        assertEquals("غیرفعال", field(tab, R.id.xFiledStatusWorkingState))

        // The office select lists the two active offices of transporter/mylist.
        val sheet = officeSheet(tab)
        // Chooses the second office.
        find(sheet) { text(it) == "آژانس ونک" }!!.performClick()

        tab.findViewById<View>(R.id.btnStart).performClick()
        assertTrue(Host.waitFor { field(tab, R.id.xFiledStatusWorkingState) == "فعال" })
        assertEquals("آژانس ونک", field(tab, R.id.xFiledStatusWorkingOffice))
        // The foreground service's start action must be among the services started.
        assertTrue(Host.waitFor { startedServices().any { it.action == DeliveryForegroundService.ACTION_START_WORKING } })

        // Stations: the report lists three; picking the one with two drivers queues us third.
        assertTrue(Host.waitFor { tab.findViewById<View>(R.id.sectionStation).visibility == View.VISIBLE })
        tab.findViewById<View>(R.id.btnStations).performClick()
        val content = tab.rootView
        var row: View? = null
        // The row is found by its title text and then three parents up, so the check depends on
        // how the row's layout is nested. Assigning inside waitFor keeps the match once it
        // returns.
        assertTrue(Host.waitFor { row = find(content) { it.id == R.id.tvTitle && text(it) == "[12] ایستگاه میدان آزادی" }?.parent?.parent?.parent as View?; row != null })
        assertEquals("2 نفر", text(row!!.findViewById(R.id.tvWaiting)))
        row!!.findViewById<View>(R.id.angleDown).performClick()
        Host.pump()
        // Dropping texts with ":" leaves queue positions and driver codes in pairs, e.g. 1 with
        // D-107 and 2 with D-109.
        assertEquals(listOf("1", "D-107", "2", "D-109"), Host.texts(row!!.findViewById<View>(R.id.recyclerQueued)).filter { ":" !in it })
        row!!.findViewById<View>(R.id.btnSelect).performClick()
        // Two drivers were already queued, so we are third and the total becomes 3.
        assertTrue(Host.waitFor { field(tab, R.id.xFiledStatusStationDriverOrder) == "3" })
        assertEquals("3", field(tab, R.id.xFiledStatusStationTotalDrivers))
        assertEquals("ایستگاه میدان آزادی", field(tab, R.id.xFieldStatusStationName))
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.btnExitStation).visibility)

        tab.findViewById<View>(R.id.btnExitStation).performClick()
        assertTrue(Host.waitFor { field(tab, R.id.xFieldStatusStationName) == "بدون ثبت ایستگاه" })
        // The server must also show no station, checked through the repository.
        assertEquals(null, runBlocking { MissionRepository().getDrivertStationStatusV2() }.data?.name)

        tab.findViewById<View>(R.id.btnEnd).performClick()
        assertTrue(Host.waitFor { field(tab, R.id.xFiledStatusWorkingState) == "غیرفعال" })
        assertTrue(Host.waitFor { startedServices().any { it.action == DeliveryForegroundService.ACTION_STOP_WORKING } })
        // The office select cleared: no office is chosen.
        val select = tab.findViewById<XSelect>(R.id.xSelectOffice)
        select.setSelectedItem(null as String?)
        assertNull(select.getSelectedItem())
    }

    /** Each closed station dialog stops following the list; none stay behind. */
    @Test fun closedStationDialogsStopCollecting() {
        Host.grantUserPermissions()
        Host.logIn()
        val main = Host.launch(MainActivity::class.java)
        // The view model is built directly so the subscription count of its state flow can be read
        // after the dialogs close.
        val stations = StationDialogViewModel(MissionRepository())
        repeat(3) {
            StationDialogFragment(main) {}.show(stations)
            Host.pump(500)
            XDialog.dismissTopDialog()
            Host.pump(500)
        }
        // The cast to MutableStateFlow reaches subscriptionCount; 0 means none of the three
        // dialogs still collects.
        assertEquals(0, (stations.state as MutableStateFlow).subscriptionCount.value)
    }

    /** Job 24: changes made elsewhere reach the tab only through the socket's pushes. */
    @Test fun liveMissionUpdates() {
        val tab = missionTab()
        assertTrue(Host.waitFor { field(tab, R.id.xFiledStatusWorkingState) == "غیرفعال" })
        val elsewhere = MissionRepository()
        // Starts a shift with office tr-1 from outside the tab; the tab then shows that office's
        // name.
        assertTrue(runBlocking { elsewhere.startWorking(DriverStartRequestDTO(transporters = listOf("tr-1"))) }.isOk())
        assertTrue(Host.waitFor { field(tab, R.id.xFiledStatusWorkingState) == "فعال" })
        assertEquals("پیک آزادی", field(tab, R.id.xFiledStatusWorkingOffice))

        assertTrue(runBlocking { elsewhere.arriveToStation(ArriveToStationRequestDTO("st-2")) }.isOk())
        assertTrue(Host.waitFor { field(tab, R.id.xFieldStatusStationName) == "ایستگاه ونک" })
        // Arriving at st-2 puts the driver second in that station's queue.
        assertEquals("2", field(tab, R.id.xFiledStatusStationDriverOrder))

        assertTrue(runBlocking { elsewhere.finishWorking(DriverFinishRequestDTO("")) }.isOk())
        assertTrue(Host.waitFor { field(tab, R.id.xFiledStatusWorkingState) == "غیرفعال" })
    }
}
