package com.tormerex.app.jobs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.Host
import com.tormerex.app.R
import com.tormerex.app.data.dto.mission.DriverFinishRequestDTO
import com.tormerex.app.data.dto.mission.DriverStartRequestDTO
import com.tormerex.app.data.repository.Delivery2DriverRepository
import com.tormerex.app.data.repository.MissionRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.network.WebSocketManager
import com.tormerex.app.ui.activity.main.MainActivity
import com.tormerex.app.ui.fragment.delivery.DeliveryAcceptDialogManager
import com.tormerex.app.ui.fragment.delivery.DeliveryFragment
import com.tormerex.app.ui.view.XDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Main's Deliveries tab as the driver opens it after logging in, with its running rows loaded. */
class DeliveriesTab(rows: Int) {
    init { Host.grantUserPermissions(); Host.logIn() }
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val main: MainActivity get() = controller.get()
    val fragment get() = main.supportFragmentManager.fragments.filterIsInstance<DeliveryFragment>().single()
    val recycler get() = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerMissions)
    init {
        main.findViewById<View>(R.id.navTab2).performClick()
        assertTrue(Host.waitFor { recycler.adapter?.itemCount == rows })
    }

    fun shown(id: Int) = main.findViewById<View>(id)?.isShown == true
    fun click(id: Int) = main.findViewById<View>(id).performClick()
    /** The dialog in front (XDialog adds its views last to the content frame). */
    fun top(): View = main.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }

    fun closeDialogs() { while (XDialog.dismissTopDialog()) Host.pump(300) }

    fun row(id: String): View {
        var row: View? = null
        Host.waitFor {
            val i = fragment.viewModel.runningList.value.indexOfFirst { it.id == id }
            if (i >= 0) recycler.scrollToPosition(i)
            row = recycler.findViewHolderForAdapterPosition(i)?.itemView
            row != null
        }
        return row ?: throw AssertionError("no row $id")
    }

    /**
     * Robolectric keeps the app's singletons from test to test in one class loader, where a real
     * run would start a new process: the screen ends and the process-wide socket and repository go.
     */
    fun close() {
        closeDialogs()
        controller.pause().stop().destroy()
        WebSocketManager.close()
        Delivery2DriverRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
}

/** Taps the view showing [text] as a finger would: the nearest enclosing view that listens to clicks. */
fun tap(root: View, text: String) {
    Host.pump(200)
    fun find(v: View): View? = when {
        v is TextView && v.isShown && v.text.toString().trim() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var v: View = find(root) ?: throw AssertionError("no \"$text\" in ${Host.texts(root)}")
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

/** The driver's shift for office tr-1, which has the stand-in offer its waiting deliveries. */
fun shift(start: Boolean) = runBlocking {
    if (start) MissionRepository().startWorking(DriverStartRequestDTO(transporters = listOf("tr-1")))
    else MissionRepository().finishWorking(DriverFinishRequestDTO(""))
}.also { assertTrue(it.msg, it.isOk()) }

/** Jobs 5-7 and the offer queue. The stand-in's offers carry over from test to test: name order. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class DeliveryOfferTest {
    companion object {
        @BeforeClass @JvmStatic fun stub() = Host.startStub()
    }

    private lateinit var tab: DeliveriesTab
    @After fun close() = tab.close()

    private fun offerText() = Host.texts(tab.main.findViewById<View>(R.id.xDeliveryForm)).joinToString()
    private fun offered(id: Int, code: String) = Host.waitFor { tab.shown(id) && offerText().contains(code) }

    @Test fun a_runningDeliveriesAreListedAndRefreshed() {
        tab = DeliveriesTab(2)
        val first = Host.texts(tab.row("d-101")).joinToString("|")
        for (t in listOf("در حال انجام", "10101", "تهران، کارگر، پلاک ۱۲۰", "زهرا توکلی", "پرداخت نشده",
                "570,000 ریال", "رفت و برگشت", "مسافت (متر)", "رسیدم به مبدا")) assertTrue(t, t in first)
        val second = Host.texts(tab.row("d-102")).joinToString("|")
        for (t in listOf("10102", "تهران، میدان آرژانتین", "پرداخت شده", "250,000 ریال", "سرویس رفت", "مرسوله را گرفتم")) assertTrue(t, t in second)
        // Offers made while the connection is down come with the refresh (new-assign rows).
        WebSocketManager.close()
        shift(true)
        Host.pump(500)
        assertFalse(tab.shown(R.id.layoutAcceptReject))
        tab.click(R.id.newRequestButton)
        assertTrue(offered(R.id.layoutAcceptReject, "20203"))
        shift(false)
        // A refresh the server refuses shows the error layout.
        TokenStore(Host.app).saveToken("revoked")
        tab.click(R.id.newRequestButton)
        assertTrue(Host.waitFor { tab.shown(R.id.errorLayout) })
    }

    @Test fun b_anOfferIsTakenOrRejected() {
        tab = DeliveriesTab(2)
        shift(true)
        // d-201..d-203 come as `assign`: the first opens the dialog, later ones queue in front.
        assertTrue(offered(R.id.layoutAcceptReject, "20201"))
        tab.click(R.id.btnReject)
        assertTrue(offered(R.id.layoutAcceptReject, "20203"))
        tab.click(R.id.btnAccept)
        assertTrue(Host.waitFor { !tab.shown(R.id.xDeliveryForm) && tab.recycler.adapter?.itemCount == 3 })
        assertTrue("20203" in Host.texts(tab.row("d-203")))
        // d-202 is still offered (a new-assign row) until the shift ends: then it is lost.
        tab.click(R.id.newRequestButton)
        assertTrue(offered(R.id.layoutAcceptReject, "20202"))
        shift(false)
        assertTrue(Host.waitFor { tab.shown(R.id.layoutLost) && !tab.shown(R.id.layoutAcceptReject) })
    }

    @Test fun c_anAppRequestIsTakenOrLost() {
        tab = DeliveriesTab(3)
        shift(true)
        // The direct offer d-202 comes first; the app request (d-204) waits behind it.
        assertTrue(offered(R.id.layoutAcceptReject, "20202"))
        tab.click(R.id.btnReject)
        assertTrue(offered(R.id.layoutDoneNext, "20204"))
        shift(false)
        assertTrue(Host.waitFor { tab.shown(R.id.layoutLost) && !tab.shown(R.id.layoutDoneNext) })
        shift(true)
        Host.pump(500)
        tab.click(R.id.btnNextDelivery)
        assertTrue(offered(R.id.layoutDoneNext, "20204"))
        tab.click(R.id.btnOk)
        assertTrue(Host.waitFor { !tab.shown(R.id.xDeliveryForm) && tab.recycler.adapter?.itemCount == 4 })
        assertTrue("20204" in Host.texts(tab.row("d-204")))
    }

    /** Duplicates are dropped, direct offers go in front of app requests, an offer gone shows "lost". */
    @Test fun d_offerQueue() {
        tab = DeliveriesTab(4)
        val offers = DeliveryAcceptDialogManager(tab.main).apply { start(tab.fragment.viewModel) }
        offers.add("d-101")
        offers.add("x"); offers.addAppReq("q", 1); offers.add("y")
        offers.add("x"); offers.add("d-101"); offers.addAppReq("q", 2)
        assertEquals("d-101", offers.currentShownItem?.deliveryId)
        assertEquals(listOf("y", "x", "q"), offers.queue.map { it.deliveryId ?: it.listenDeliveryId })
        offers.remove("x"); offers.removeAppReq("q")
        assertEquals(listOf("y"), offers.queue.map { it.deliveryId })
        // d-101 is running already (step run), so it cannot be taken.
        assertTrue(Host.waitFor { tab.shown(R.id.layoutLost) && offers.currentShownItem == null })
        offers.add("y")
        assertEquals(listOf("y"), offers.queue.map { it.deliveryId })
    }

    /** An offer lost before its info is read, or answered after the next one is shown, leaves the next one alone. */
    @Test fun e_lostAndLateOfferLoads() {
        tab = DeliveriesTab(4)
        Host.pump(500)
        val offers = DeliveryAcceptDialogManager(tab.main).apply { start(tab.fragment.viewModel) }
        val looper = shadowOf(Looper.getMainLooper())
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        offers.add("d-101"); offers.remove("d-101")      // lost before its info is asked for
        Host.pump(1000)
        thread.uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)

        offers.add("d-101")
        tab.click(R.id.btnNextDelivery)
        looper.idle()
        for (i in 0..100) if (looper.isIdle) Thread.sleep(50)   // its info is answered, not yet applied
        offers.remove("d-101"); offers.add("y")
        tab.click(R.id.btnNextDelivery)
        looper.idle()
        assertEquals("y", offers.currentShownItem?.deliveryId)
    }
}
