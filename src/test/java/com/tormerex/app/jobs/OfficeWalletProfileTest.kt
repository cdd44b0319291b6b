/*
 * Robolectric tests cover the office list with its new requests, the charge screen, the profile
 * form and the paged transactions. row scrolls a RecyclerView and pumps the looper so the holder
 * at a position exists. offices cuts each row down to its name and badge. tapAndConfirm clicks a
 * view and presses the positive button of the latest AlertDialog. The tests log in, launch a
 * screen and poll with Host.waitFor, because replies arrive asynchronously. Changes made on the
 * stub server carry through a test, so an office activated in one step shows as active in the next
 * check.
 */
package com.tormerex.app.jobs

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.Host
import com.tormerex.app.R
import com.tormerex.app.data.dto.wallet.MyTransactionRequestDTO
import com.tormerex.app.data.repository.ProfileRepository
import com.tormerex.app.data.repository.WalletRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.ui.activity.charge.ChargeActivity
import com.tormerex.app.ui.activity.office.OfficeActivity
import com.tormerex.app.ui.activity.office.OfficeViewModel
import com.tormerex.app.ui.activity.office.OfficeViewState
import com.tormerex.app.ui.activity.profile.ProfileActivity
import com.tormerex.app.ui.activity.wallet.TransactionsActivity
import com.tormerex.app.ui.view.XEdit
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

/** Jobs 19 (offices), 20 (charge), 21 (profile) and 22 (transactions). */
@RunWith(RobolectricTestRunner::class)
class OfficeWalletProfileTest {
    companion object {
        /**
         * Runs once for the class; all tests share one stub server and its changed state.
         */
        @BeforeClass @JvmStatic fun stub() = Host.startStub()
    }

    /**
     * A RecyclerView binds holders only near what it shows, so it scrolls to the position and
     * pumps before asking; the !! fails if the row is still not bound.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        Host.pump()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Each row's name and badge, as the office list shows them. */
    private fun offices(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { Host.texts(row(list, it)).filter { t -> t == "فعال" || t == "غیرفعال" || !t.startsWith("کد") && t.length > 1 } }

    /**
     * The dialog is taken as Robolectric's latest one, so the click must open it; the cast fails
     * if it is not an AlertDialog.
     */
    private fun tapAndConfirm(view: View) {
        view.performClick()
        Host.pump()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Each call clicks again and looks the list up anew, which is why the test reassigns requests
     * after every answer.
     */
    private fun newOffices(activity: AppCompatActivity): RecyclerView {
        activity.findViewById<View>(R.id.btnNewOffices).performClick()
        Host.pump()
        return activity.findViewById(R.id.recyclerNewOffices)
    }

    @Test fun officesAreActivatedDeactivatedAndRequestsAnswered() {
        Host.logIn()
        val activity = Host.launch(OfficeActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerOffices)
        assertTrue(Host.waitFor { list.adapter!!.itemCount == 3 })
        // Three offices in the server's order; only the third has the inactive badge.
        assertEquals(listOf(listOf("پیک آزادی", "فعال"), listOf("آژانس ونک", "فعال"), listOf("پیک سعادت‌آباد", "غیرفعال")), offices(list))

        tapAndConfirm(row(list, 2))      // activate the inactive office
        assertTrue(Host.waitFor { offices(list).all { it[1] == "فعال" } })
        tapAndConfirm(row(list, 0))      // deactivate the first
        // The deactivated office is expected to move to the end of the list.
        assertTrue(Host.waitFor { offices(list).last() == listOf("پیک آزادی", "غیرفعال") })

        var requests = newOffices(activity)
        assertTrue(Host.waitFor { requests.adapter!!.itemCount == 2 })
        row(requests, 0).findViewById<View>(R.id.btnApprove).performClick()
        // Gives the approval and the reload of the requests time to finish.
        Host.pump(1000)
        requests = newOffices(activity)
        assertTrue(Host.waitFor { requests.adapter!!.itemCount == 1 })
        row(requests, 0).findViewById<View>(R.id.btnReject).performClick()
        Host.pump(1000)
        requests = newOffices(activity)
        // With both requests answered, the empty text shows and the list holds no rows.
        assertTrue(Host.waitFor { activity.findViewById<View>(R.id.txtEmptyNew).isShown })
        assertEquals(0, requests.adapter!!.itemCount)
        // Back on the office list, the approved request's office shows third of four, and the
        // deactivated office stays last.
        activity.supportFragmentManager.popBackStack()
        assertTrue(Host.waitFor { offices(list).map { it[0] } == listOf("آژانس ونک", "پیک سعادت‌آباد", "آژانس تجریش", "پیک آزادی") })
    }

    /** A refused list or status change ends in an error the screen shows, not in an endless Loading. */
    @Test fun refusedOfficeRequestsEndInAnError() {
        Host.logIn()
        val activity = Host.launch(OfficeActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerOffices)
        assertTrue(Host.waitFor { list.adapter!!.itemCount > 0 })
        TokenStore(Host.app).saveToken("revoked")      // the session ends: the server refuses
        // With the activity as owner, ViewModelProvider gives the same OfficeViewModel the screen
        // uses, so its state flows can be read directly.
        val offices = ViewModelProvider(activity)[OfficeViewModel::class.java]
        tapAndConfirm(row(list, 0))
        val statusRefused = Host.waitFor { offices.officeState.value is OfficeViewState.Error }
        newOffices(activity)
        val requestsRefused = Host.waitFor { offices.newOfficeState.value is OfficeViewState.Error }
        // A new launch with the refused token checks the first list load as well.
        val again = ViewModelProvider(Host.launch(OfficeActivity::class.java))[OfficeViewModel::class.java]
        val listRefused = Host.waitFor { again.officeState.value is OfficeViewState.Error }
        // All three results are gathered before one assertion, so a failure shows which of the
        // three refusals got no Error.
        assertEquals(listOf(true, true, true), listOf(statusRefused, requestsRefused, listRefused))
    }

    @Test fun chargeOpensThePaymentUrlAndTheCreditStays() {
        Host.logIn()
        val credit = runBlocking { ProfileRepository().profile() }.data!!.credit
        // The controller is kept so the screen can be recreated later in the test.
        val screen = Robolectric.buildActivity(ChargeActivity::class.java).setup()
        val charge = screen.get()
        val pay = charge.findViewById<View>(R.id.btnPay)
        Host.pump()
        pay.performClick()                       // no amount yet: nothing happens
        Host.pump(1000)
        assertNull(shadowOf(Host.app).nextStartedActivity)

        charge.findViewById<XEdit>(R.id.etAmount).editText.setText("150000")
        charge.findViewById<View>(R.id.btn200k).performClick()
        // The preset button replaces the typed 150000 instead of adding to it, and reads back as
        // "2000000".
        assertEquals("2000000", charge.findViewById<XEdit>(R.id.etAmount).getText())
        pay.performClick()
        var opened: Intent? = null
        // nextStartedActivity removes the intent from the queue, so also keeps it in opened for
        // the checks below.
        assertTrue(Host.waitFor { shadowOf(Host.app).nextStartedActivity?.also { opened = it } != null })
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        // The payment link points at the stub server's /pay/ path.
        assertTrue(opened!!.dataString!!.startsWith(Host.stub!!.baseUrl() + "/pay/"))
        screen.recreate()                        // e.g. turned on return from the page: it opens no more
        Host.pump()
        assertNull(shadowOf(Host.app).nextStartedActivity)
        // Opening the payment page alone leaves the credit as it was before the charge.
        assertEquals(credit, runBlocking { ProfileRepository().profile() }.data!!.credit)
    }

    @Test fun profileFillsTheFormAndSaves() {
        Host.logIn()
        var profile: Activity = Host.launch(ProfileActivity::class.java)
        // Reads profile on each call, so after profile is reassigned the lookups go to the
        // reopened screen.
        fun field(id: Int) = profile.findViewById<XEdit>(id)
        assertTrue(Host.waitFor { field(R.id.etFirstName).getText() == "رضا" })
        assertEquals(listOf("احمدی", "09121234567", "0012345678"), listOf(R.id.etLastName, R.id.etMobile, R.id.etNationalId).map { field(it).getText() })

        field(R.id.etFirstName).editText.setText("مریم")
        field(R.id.etLastName).editText.setText("کریمی")
        field(R.id.etNationalId).editText.setText("12345")      // too short: the server refuses
        profile.findViewById<Spinner>(R.id.spGender).setSelection(1)
        profile.findViewById<View>(R.id.btnSubmit).performClick()
        // The server's refusal text reaches the user in a toast with an error prefix.
        assertTrue(Host.waitFor { ShadowToast.getTextOfLatestToast() == "خطا: کد ملی باید ۱۰ رقم باشد" })
        field(R.id.etNationalId).editText.setText("0098765432")
        profile.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(Host.waitFor { ShadowToast.getTextOfLatestToast() == "اطلاعات ذخیره شد" })

        // A new screen loads from the server, so the saved names, national ID and gender must come
        // back.
        profile = Host.launch(ProfileActivity::class.java)
        assertTrue(Host.waitFor { field(R.id.etFirstName).getText() == "مریم" })
        assertEquals(listOf("کریمی", "0098765432"), listOf(R.id.etLastName, R.id.etNationalId).map { field(it).getText() })
        assertEquals(1, profile.findViewById<Spinner>(R.id.spGender).selectedItemPosition)
    }

    @Test fun transactionsPageToTheLastRow() {
        Host.logIn()
        // The total row count comes from the pagination of the first page of 20, asked for through
        // the repository.
        val total = runBlocking { WalletRepository().loadTransactionList(MyTransactionRequestDTO(0, 20)) }.data!!.pagination!!.totalRows
        val activity = Host.launch(TransactionsActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Host.waitFor { list.adapter!!.itemCount == 20 })
        // A large scroll reaches the end of the list, and the next pages load until the count
        // equals total.
        list.scrollBy(0, 50_000)
        assertTrue(Host.waitFor { list.adapter!!.itemCount == total })
        val last = Host.texts(row(list, total - 1))
        assertTrue(last.toString(), last.containsAll(listOf("شارژ", "2025/05/02 08:40", "+1,500,000", "موفق")))
    }
}
