/*
 * Robolectric tests that drive the driver's deliveries tab through clicks against a backend
 * started once per class, checking toasts, texts in views and the intents the app starts. JUnit
 * runs the tests in name order and they share that backend, so later tests see deliveries left by
 * earlier ones. For example, a_ accepts d-201, which c_ and e_ then use. The name cc_ sorts after
 * c_ because '_' sorts before letters. Each test builds a DeliveriesTab into tab, and the @After
 * hook closes it.
 */
package com.tormerex.app.jobs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.telephony.SmsManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.Host
import com.tormerex.app.R
import com.tormerex.app.data.repository.Delivery2DriverRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.AppEvent
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.service.TaximeterSession
import com.tormerex.app.ui.dialog.GisSearchDialog
import com.tormerex.app.ui.fragment.delivery.DeliveryEvent
import com.tormerex.app.ui.fragment.delivery.DeliveryPassengerDialog
import com.tormerex.app.ui.fragment.delivery.DeliveryRoutingDialog
import com.tormerex.app.ui.view.SignatureView
import com.tormerex.app.ui.view.XDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/** Jobs 8-12 on the driver's running deliveries. The stand-in's deliveries carry over: name order. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class DeliveryRunTest {
    companion object {
        /**
         * Runs once before any test in the class, not once per test, so whatever the tests change
         * on the backend carries into the following tests.
         */
        @BeforeClass @JvmStatic fun stub() = Host.startStub()
    }

    private lateinit var tab: DeliveriesTab
    /**
     * Runs after every test and reads tab, so each test assigns tab as its first step.
     */
    @After fun close() = tab.close()

    /**
     * Takes the oldest activity intent recorded by the shadow application, or null when none is
     * left; each call removes what it returns.
     */
    private fun started(): Intent? = shadowOf(Host.app).nextStartedActivity
    /**
     * Text of the most recent toast, or null if none has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** A map app, as a device has one, for the "google.navigation:" links the app hands over. */
    private fun installMapApp() {
        val maps = ComponentName("maps.app", "maps.app.Navigate")
        shadowOf(Host.app.packageManager).addActivityIfNotPresent(maps)
        // Lets implicit ACTION_VIEW intents with a google.navigation URI resolve to this activity,
        // so the app finds a handler for its navigation links.
        shadowOf(Host.app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("google.navigation")
        })
    }

    /**
     * Sends a down, a move and an up event at the given points, using each value for both x and y,
     * so the default 10, 60, 90 draws a diagonal stroke; zip stops at the shorter list, so fewer
     * than three points drop the later actions.
     */
    private fun draw(pad: View, vararg at: Float = floatArrayOf(10f, 60f, 90f)) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).zip(at.toList()).forEach { (a, x) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, x, 0))
        }
    }

    @Test fun a_packetsAreConfirmedBySignature() {
        tab = DeliveriesTab(2)
        shift(true)
        // d-201, a peyk2 delivery with two destinations, is offered first and taken.
        assertTrue(Host.waitFor { tab.shown(R.id.layoutAcceptReject) })
        // The offer must show d-201 before it is accepted; after accepting, the recycler holds
        // three items.
        assertEquals("d-201", tab.fragment.newDeliveryDialog.currentShownItem?.deliveryId)
        tab.click(R.id.btnAccept)
        assertTrue(Host.waitFor { tab.recycler.adapter?.itemCount == 3 })
        shift(false)
        tap(tab.row("d-201"), "تایید تحویل بسته‌ها")
        Host.pump(200)
        val cards = tab.top().findViewById<ViewGroup>(R.id.recyclerView)
        // The confirm dialog lists one card per destination; the second card holds the recipient
        // checked here.
        assertEquals(2, cards.childCount)
        val card = cards.getChildAt(1)
        assertTrue("سارا امینی" in Host.texts(card))
        card.findViewById<View>(R.id.btnConfirm).performClick()
        // Saving before anything is drawn is refused with a toast; only after the stroke below
        // does saving succeed and the state field appear.
        card.findViewById<View>(R.id.btnSaveSign).performClick()
        assertEquals("لطفاً امضا کنید", toast())
        draw(card.findViewById<SignatureView>(R.id.signatureView))
        card.findViewById<View>(R.id.btnSaveSign).performClick()
        assertTrue(Host.waitFor { card.findViewById<View>(R.id.etState).isShown })
        assertEquals("امضا ثبت شد", toast())
        // Only the signed card shows its state field; the first destination stays unconfirmed.
        assertFalse(cards.getChildAt(0).findViewById<View>(R.id.etState).isShown)
        tab.top().findViewById<View>(R.id.btnOk).performClick()
        // The delivery's details show the signed destination; its link opens the returned image.
        tap(tab.row("d-201"), "جزییات سفر")
        tap(tab.top(), "تحویل انجام شده است (امضا)")
        val link = started()!!.dataString!!
        // The link must point under the backend's base URL at a file whose name starts with sign-;
        // the link itself is the assertion message, so a failure prints it.
        assertTrue(link, link.startsWith(Host.stub!!.baseUrl() + "/files/sign-"))
    }

    @Test fun b_feeIsUpdatedFromTheDetails() {
        tab = DeliveriesTab(3)
        // d-101: a return trip without service; the driver turns both around.
        tap(tab.row("d-101"), "رفت و برگشت")
        // Toggling both switches changes the fee; once the update succeeds, the row shows the new
        // amount and service type.
        tab.top().findViewById<View>(R.id.xReturnBack).performClick()
        tab.top().findViewById<View>(R.id.xService).performClick()
        Host.pump(200)
        tab.top().findViewById<View>(R.id.btnUpdateRequest).performClick()
        assertTrue(toast(), Host.waitFor { toast() == "ویرایش با موفقیت انجام شد !" })
        assertTrue(Host.waitFor { Host.texts(tab.row("d-101")).containsAll(listOf("456,000 ریال", "سرویس رفت")) })
        // Closes the details dialog so the next row's dialog is on top.
        tab.closeDialogs()
        // d-102 is paid already: the server refuses and its reason is shown.
        tap(tab.row("d-102"), "سرویس رفت")
        Host.pump(200)
        tab.top().findViewById<View>(R.id.btnUpdateRequest).performClick()
        // The expected toast joins a fixed error title and the server's reason with a newline.
        assertTrue(Host.waitFor { toast() == "خطا در ارسال اطلاعات\nمبلغ این سفارش پرداخت شده و قابل ویرایش نیست" })
    }

    @Test fun c_routePassengerAndInfoDialogs() {
        tab = DeliveriesTab(3)
        // A maps app that answers only when asked by name: it alone opens.
        shadowOf(Host.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.apps.maps" })
        // Only the named maps package is installed and nothing handles navigation links yet.
        tab.row("d-201").findViewById<View>(R.id.xAddressBox).performClick()
        tap(tab.top(), "به مقصد 2 برو !")
        // generateSequence drains every queued intent, so the list proves that exactly one
        // activity started and that its intent names the maps package.
        assertEquals(listOf("com.google.android.apps.maps"), generateSequence { started() }.map { it.`package` }.toList())
        tab.closeDialogs()
        installMapApp()
        tab.row("d-201").findViewById<View>(R.id.xAddressBox).performClick()
        tap(tab.top(), "به مقصد 2 برو !")
        // Once a handler resolves the scheme, the link carries the second destination's
        // coordinates as lat,lng plus mode=d.
        assertEquals("google.navigation:q=35.7391,51.3065&mode=d", started()?.dataString)
        // A destination without coordinates opens the address search for it instead.
        val d102 = tab.fragment.viewModel.runningList.value.first { it.id == "d-102" }
        // Zeroes the coordinates of every destination on a copy; the delivery held by the view
        // model keeps its own list.
        val noPoint = d102.copy(toLocations = d102.toLocations!!.map { it.copy(lat = 0.0, lng = 0.0) }.toMutableList())
        DeliveryRoutingDialog(tab.main).show(noPoint, tab.fragment.viewModel)
        tap(tab.top(), "به مقصد برو")
        // The search field is filled with the destination's address, and no activity is started.
        assertEquals("تهران، میدان آرژانتین", tab.top().findViewById<EditText>(R.id.etSearch).text.toString())
        assertEquals(null, started())
        tab.closeDialogs()

        tab.row("d-101").findViewById<View>(R.id.xPassenger).performClick()
        Host.pump(200)
        val passenger = tab.top()
        // A short drag of the bottom sheet toward its edge springs back.
        draw(passenger.findViewById(R.id.contentContainer), 100f, 104f, 104f)
        Host.pump(400)
        assertTrue(passenger.isShown)
        passenger.findViewById<View>(R.id.btnCall).performClick()
        // Compares action and URI as one pair, so a single assertion covers both.
        assertEquals(Intent.ACTION_CALL to "tel:09125550011", started()!!.let { it.action to it.dataString })
        passenger.findViewById<View>(R.id.btnSMS).performClick()
        val sms = started()!!
        assertEquals("sms:09125550011", sms.dataString)
        // The SMS body carries the delivery's code in parentheses.
        assertTrue(sms.getStringExtra("sms_body")!!.contains("(10101)"))
        passenger.findViewById<View>(R.id.btnMsg1).performClick()
        // Reads the last message recorded by the shadow SmsManager; the quick message button sends
        // it directly rather than starting an activity.
        val sent = shadowOf(Host.app.getSystemService(SmsManager::class.java)).lastSentTextMessageParams
        assertEquals("09125550011" to "پیک آزادی تا دقایقی دیگر در خدمت شماست", sent.destinationAddress to sent.text)
        tab.closeDialogs()
        // Without the customer's mobile no one is called or texted.
        DeliveryPassengerDialog(tab.main).show(tab.fragment.viewModel.runningList.value.first { it.id == "d-101" }.copy(customer = null), null)
        Host.pump(200)
        listOf(R.id.btnCall, R.id.btnSMS, R.id.btnMsg2).forEach { tab.top().findViewById<View>(it).performClick() }
        assertEquals(null, started())
        // The last sent message is still the earlier one, and nothing was started, so none of the
        // three buttons acted.
        assertEquals(sent.text, shadowOf(Host.app.getSystemService(SmsManager::class.java)).lastSentTextMessageParams.text)
        tab.closeDialogs()

        tap(tab.row("d-102"), "جزییات سفر")
        val info = Host.texts(tab.top())
        // Each expected text is its own assertion message, so a failure names the missing text.
        for (t in listOf("پست / 10102", "فرشته یزدانی", "تهران، گاندی، پلاک ۱۸", "تهران، میدان آرژانتین", "250,000 ریال", "[0] بدون پیام ...")) assertTrue(t, t in info)
    }

    /** XDialog's own back key pressed twice, a dialog shown again, one that cannot be cancelled, one whose screen goes. */
    @Test fun cc_dialogsOverTheTab() {
        tab = DeliveriesTab(3)
        // Builds an XDialog holding a plain text view on the given activity, which is the tab's
        // activity unless another is passed.
        fun dialog(on: Activity = tab.main) = XDialog(on).setContent(TextView(on).apply { text = "x" })
        val once = dialog().apply { show() }
        XDialog.addEventAgain()
        Host.pump(200)
        // Two back-key up events go straight to the dialog's container; after them it must be
        // hidden, yet calling show on the same instance brings it back.
        repeat(2) { once.baseContainer!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) }
        Host.pump(400)
        assertFalse(once.baseContainer!!.isShown)
        once.show()
        Host.pump(400)
        assertTrue(once.baseContainer!!.isShown)
        tab.closeDialogs()

        val fixed = dialog().setCancelable(false).apply { show() }
        Host.pump(200)
        // The activity's back dispatcher leaves a non-cancelable dialog open, so it is dismissed
        // by hand afterwards.
        tab.main.onBackPressedDispatcher.onBackPressed()
        Host.pump(400)
        assertTrue(fixed.baseContainer!!.isShown)
        fixed.dismiss()

        // A rotation destroys the screen under an open dialog: the dialog leaves the stack with it.
        val gone = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        dialog(gone.get()).show()
        // Destroying the activity under an open dialog leaves no top dialog, so dismissTopDialog
        // returns false.
        gone.pause().stop().destroy()
        assertFalse(XDialog.dismissTopDialog())
    }

    @Test fun d_addressSearch() {
        tab = DeliveriesTab(3)
        installMapApp()
        GisSearchDialog(tab.main).show()
        val search = tab.top()
        val term = search.findViewById<EditText>(R.id.etSearch)
        val results = search.findViewById<RecyclerView>(R.id.rvResults)
        // A blank term is not searched: a second later, no toast has appeared.
        term.setText("   ")
        search.findViewById<View>(R.id.btnSearch).performClick()
        Host.pump(1000)
        assertEquals(null, toast())
        term.setText("میدان")
        search.findViewById<View>(R.id.btnSearch).performClick()
        assertTrue(Host.waitFor { results.adapter!!.itemCount == 4 })
        // The toast reports the result count, here 4.
        assertEquals("4 رکورد یافت شد !", toast())
        Host.pump(200)
        val first = results.findViewHolderForAdapterPosition(0)!!.itemView
        // The first three texts of the first result, in view order.
        assertEquals(listOf("میدان آزادی", "آزادی - منطقه ۹", "تهران، میدان آزادی"), Host.texts(first).take(3))
        first.performClick()
        // Clicking a result starts navigation to its coordinates, in the same link form as the
        // routing dialog.
        assertEquals("google.navigation:q=35.6997,51.338&mode=d", started()?.dataString)
    }

    @Test fun e_deliveriesRunToTheEnd() {
        tab = DeliveriesTab(3)
        // Waits for the label to appear among the row's texts.
        fun shows(id: String, label: String) = Host.waitFor { label in Host.texts(tab.row(id)) }
        fun act(id: String, label: String) {
            assertTrue(label, shows(id, label))
            tap(tab.row(id), label)
            // An action counts as done once the delivery leaves the running list or its row no
            // longer shows the label.
            assertTrue(label, Host.waitFor { tab.fragment.viewModel.runningList.value.none { it.id == id } || label !in Host.texts(tab.row(id)) })
        }
        act("d-102", "مرسوله را گرفتم")
        assertTrue(shows("d-102", "تحویل شد، پایان"))
        act("d-102", "تحویل شد، پایان")
        // Finishing d-102 removes it, leaving two items.
        assertTrue(Host.waitFor { tab.recycler.adapter?.itemCount == 2 })
        act("d-101", "رسیدم به مبدا")
        assertTrue(shows("d-101", "مرسوله را گرفتم"))
        // The cash button is absent until the parcel is picked up.
        assertFalse("دریافت نقدی کرایه" in Host.texts(tab.row("d-101")))
        act("d-101", "مرسوله را گرفتم")
        // "end" is due with the cash fare unpaid: the server refuses it until the cash is taken.
        assertTrue(shows("d-101", "تحویل شد، پایان"))
        tap(tab.row("d-101"), "تحویل شد، پایان")
        // Ending before the cash is taken is refused with a toast; after cash is recorded the row
        // shows paid and ending succeeds.
        assertTrue(Host.waitFor { toast() == "ابتدا کرایه را نقدی دریافت و ثبت کنید" })
        act("d-101", "دریافت نقدی کرایه")
        assertTrue(shows("d-101", "پرداخت شده"))
        act("d-101", "تحویل شد، پایان")
        // d-201, accepted in a_, runs through all four steps in order.
        for (label in listOf("رسیدم به مبدا", "مرسوله را گرفتم", "دریافت نقدی کرایه", "تحویل شد، پایان")) act("d-201", label)
        // With every delivery finished, the empty layout replaces the list.
        assertTrue(Host.waitFor { tab.shown(R.id.emptyLayout) && !tab.shown(R.id.recyclerMissions) })
    }

    /** A repository started a second time runs its collectors once: a taximeter tick counts once. */
    @Test fun f_aSecondStartCollectsNothingTwice() {
        tab = DeliveriesTab(0)
        // Gets the repository with the activity's lifecycle scope; starting it twice must not add
        // a second collector.
        val repository = Delivery2DriverRepository.getInstance(tab.main.lifecycleScope)
        repeat(2) { repository.start(TokenStore(Host.app)) }
        val ticks = AtomicInteger()
        // Collects on a background dispatcher and counts only taximeter updates.
        val counting = CoroutineScope(Dispatchers.Default).launch {
            repository.event.collect { if (it is DeliveryEvent.TaximeterUpdated) ticks.incrementAndGet() }
        }
        // Lets the collector start before the single event is sent.
        Host.pump(300)
        ShareEvents.trySend(AppEvent.TaxiMeterUpdated(TaximeterSession("t-1", "d-101")))
        Host.pump(1_000)
        counting.cancel()
        // One send must yield exactly one tick; two would mean the second start added collectors.
        assertEquals(1, ticks.get())
    }
}
