/*
 * Drives the alert and archive screens and three view models through the app against the server
 * that Host.startStub sets up once for the class. Screen tests log in, launch an activity and poll
 * adapter item counts with Host.waitFor while the main looper runs. Paging tests build view models
 * over repositories whose api is wrapped by counting, so every request body lands in a shared
 * list. The asserts read that list by request type and pageIndex to see which pages each list
 * asked for and where it stopped.
 */
package com.tormerex.app.jobs

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.Host
import com.tormerex.app.R
import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.data.dto.alert.GeneralMessageListRequestDTO
import com.tormerex.app.data.dto.delivery.CurrentDeliverysRequestDTO
import com.tormerex.app.data.dto.wallet.MyTransactionRequestDTO
import com.tormerex.app.data.repository.AlertRepository
import com.tormerex.app.data.repository.Delivery2DriverArchiveRepository
import com.tormerex.app.data.repository.WalletRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.ui.activity.archive.DeliveryArchiveActivity
import com.tormerex.app.ui.activity.main.MainActivity
import com.tormerex.app.ui.activity.wallet.TransactionsViewModel
import com.tormerex.app.ui.fragment.alert.AlertFragment
import com.tormerex.app.ui.fragment.alert.AlertViewModel
import com.tormerex.app.ui.fragment.delivery.DeliveryArchiveViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** Jobs 15 (alerts) and 18 (delivery archive), and where the paged lists stop asking. */
@RunWith(RobolectricTestRunner::class)
class AlertsAndArchiveTest {
    companion object {
        @BeforeClass @JvmStatic fun stub() = Host.startStub()
    }

    @Test fun alertsPageOnScrollAndSeenIsConfirmed() {
        Host.grantUserPermissions()
        Host.logIn()
        val main = Host.launch(MainActivity::class.java)
        // navTab4 opens the alerts tab, and the fragment is then found by type among the
        // activity's fragments.
        main.findViewById<View>(R.id.navTab4).performClick()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<AlertFragment>().single()
        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The first page holds 20 rows.
        assertTrue(Host.waitFor { recycler.adapter!!.itemCount == 20 })
        // Scrolling far past the end makes the list ask for the next page, which adds one row,
        // bringing the count from 20 to 21.
        recycler.scrollBy(0, 20_000)
        assertTrue(Host.waitFor { recycler.adapter!!.itemCount == 21 })
        Host.pump()
        // A first visible position above 0 shows that appending the page did not reset the list to
        // the top.
        assertTrue("the next page keeps the scroll", (recycler.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0)

        // The first rows m-23, m-22, m-21 carry the "seen" button on m-23 and m-21 only; both are tapped.
        val needsConfirm = (0..2).map { position ->
            recycler.scrollToPosition(position)
            // Pumping lets the layout bind the holder at this position before it is looked up.
            Host.pump()
            val button = recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.btnSeen)
            (button.visibility == View.VISIBLE).also { if (it) button.performClick() }
        }
        assertEquals(listOf(true, false, true), needsConfirm)
        // Scrolling away and back rebinds row 0, so its button state comes from the data after the
        // tap and not from the old view.
        recycler.scrollToPosition(20); Host.pump(); recycler.scrollToPosition(0); Host.pump()
        assertEquals(View.GONE, recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnSeen).visibility)
        // Gives the confirm requests time to reach the server before the list is read again.
        Host.pump(1000)
        val rows = runBlocking { AlertRepository().list(GeneralMessageListRequestDTO(null, 0, 20)) }.data!!.rows!!
        // With m-23 and m-21 confirmed, only m-14 and m-4 on the first page still need
        // confirmation.
        assertEquals(setOf("m-14", "m-4"), rows.filter { it.userNeedConfirm }.map { it.id }.toSet())
    }

    @Test fun archiveShowsTheFinishedDeliveries() {
        Host.logIn()
        val archive = Host.launch(DeliveryArchiveActivity::class.java)
        val recycler = archive.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for both finished deliveries to be shown with the list visible, which also means
        // the empty view is hidden.
        assertTrue(Host.waitFor { recycler.visibility == View.VISIBLE && recycler.adapter!!.itemCount == 2 })
        assertEquals(View.GONE, archive.findViewById<View>(R.id.emptyView).visibility)
        assertTrue(Host.texts(archive).containsAll(listOf("10002", "پایان یافته")))
    }

    /** Alerts stop after a page shorter than 20; archive and transactions once currentPage reaches pageCount. */
    @Test fun pagingStopsAtTheLastPage() {
        Host.logIn()
        val sent = mutableListOf<Any?>()
        val alerts = AlertViewModel(AlertRepository(counting(sent)))
        val transactions = TransactionsViewModel(WalletRepository(counting(sent)))
        val archive = DeliveryArchiveViewModel(Delivery2DriverArchiveRepository(counting(sent)), TokenStore(Host.app))
        // Four rounds, each asking every list for its next page and then allowing 800 ms for the
        // request to finish. Once a list has stopped, later rounds should send it nothing.
        repeat(4) {
            alerts.loadNextPage(); transactions.loadTransactions(); archive.loadArchiveDeliveryList()
            Host.pump(800)
        }
        // Alerts: page 0 gave 20 rows and page 1 gave 1, fewer than 20, so rounds 3 and 4 sent no
        // request, leaving 21 items.
        assertEquals(listOf(0, 1), sent.filterIsInstance<GeneralMessageListRequestDTO>().map { it.pageIndex })
        assertEquals(listOf(0, 1), sent.filterIsInstance<MyTransactionRequestDTO>().map { it.pageIndex })
        // The archive sent only page 0, so its first reply already brought currentPage to
        // pageCount.
        assertEquals(listOf(0), sent.filterIsInstance<CurrentDeliverysRequestDTO>().map { it.pageIndex })
        assertEquals(21, alerts.state.value!!.items.size)
        assertEquals(22, transactions.transactions.value!!.size)
        assertEquals(2, archive.archiveList.value!!.size)
    }

    /** A refused page clears its loading flag, shows its error and is asked for again, not skipped. */
    @Test fun aRefusedAlertPageIsAskedForAgain() {
        val token = Host.logIn()
        val sent = mutableListOf<Any?>()
        val alerts = AlertViewModel(AlertRepository(counting(sent)))
        Host.pump(800)
        // A token the server refuses, so the next page load fails.
        TokenStore(Host.app).saveToken("revoked")
        alerts.loadNextPage()
        Host.pump(800)
        assertTrue(alerts.state.value!!.run { !isNextPageLoading && errorMessage != null })
        TokenStore(Host.app).saveToken(token)
        alerts.loadNextPage()
        Host.pump(800)
        // The 0 is sent without any loadNextPage call from the test, before the token was
        // replaced. Page 1 is then asked for twice, because the refused attempt did not advance
        // the page index.
        assertEquals(listOf(0, 1, 1), sent.filterIsInstance<GeneralMessageListRequestDTO>().map { it.pageIndex })
        assertEquals(21, alerts.state.value!!.items.size)
    }

    /** The app's own api for T, noting each request body it is handed. */
    private inline fun <reified T> counting(sent: MutableList<Any?>): T {
        // The app's real api for T from its Retrofit client; every proxied call is forwarded to
        // it.
        val real = RetrofitClient.getInstance().create(T::class.java)
        return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            synchronized(sent) { args?.firstOrNull()?.let { if (it !is kotlin.coroutines.Continuation<*>) sent.add(it) } }
            // Forwards all arguments unchanged, including the Continuation, so suspend calls
            // complete through the real api.
            method.invoke(real, *(args ?: emptyArray()))
        } as T
    }
}
