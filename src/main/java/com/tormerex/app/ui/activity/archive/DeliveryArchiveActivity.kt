/*
 * Shows archived deliveries in a scrolling list. The archive view model is built from a repository
 * and a token store, and its archiveList LiveData switches the screen between the list and the
 * empty view. Scrolling to the last row requests more items, and onCreate makes the first request.
 */
package com.tormerex.app.ui.activity.archive

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.data.repository.Delivery2DriverArchiveRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.ui.fragment.delivery.DeliveryAdapter
import com.tormerex.app.ui.fragment.delivery.DeliveryArchiveViewModel
import com.tormerex.app.ui.fragment.delivery.DeliveryArchiveViewModelFactory
import com.tormerex.app.ui.fragment.delivery.DeliveryViewModel
import com.tormerex.app.ui.fragment.delivery.DeliveryViewModelFactory
import com.tormerex.app.ui.view.XDialog

class DeliveryArchiveActivity : AppCompatActivity() {

    private lateinit var viewModel: DeliveryArchiveViewModel
    private lateinit var adapter: DeliveryAdapter
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_delivery_archive)
        // Edge-to-edge lets content draw under the system bars, so the root is padded by their
        // insets; returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When XDialog reports true the press is consumed; otherwise the callback disables
                // itself before re-dispatching, so the dispatcher falls through to default back
                // handling instead of re-entering this method.
                if (XDialog.dismissTopDialog()) return
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })

        val repository = Delivery2DriverArchiveRepository()
        val tokenStore = TokenStore(this)
        val factory = DeliveryArchiveViewModelFactory(repository, tokenStore)
        viewModel = ViewModelProvider(this, factory)[DeliveryArchiveViewModel::class.java]
        // This view model, sharing the same TokenStore instance, is only handed to the adapter;
        // the archive rows themselves come from viewModel.
        val deliveryViewModel = ViewModelProvider(
            this,
            DeliveryViewModelFactory(tokenStore)
        )[DeliveryViewModel::class.java]

        recyclerView = findViewById(R.id.recyclerView)
        val emptyView = findViewById<LinearLayout>(R.id.emptyView)
        val loadingView = findViewById<LinearLayout>(R.id.loadingView)

        adapter = DeliveryAdapter(deliveryViewModel)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)

                val layoutManager = rv.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // With 20 items, seeing position 19 gives 19 >= 19 and calls the load; onScrolled
                // runs for each scroll event while at the bottom, so the load can be called
                // repeatedly.
                if (lastVisibleItem >= adapter.itemCount - 1) {
                    viewModel.loadArchiveDeliveryList()  // Trigger pagination
                }
            }
        })

        viewModel.archiveList.observe(this) { deliveries ->
            loadingView.visibility = View.GONE
            // Null and an empty list both show the empty view; loadingView is hidden on every
            // emission and never shown again here.
            if (!deliveries.isNullOrEmpty()) {
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
                adapter.submitList(deliveries)
            } else {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
            }
        }
        // Initial request, made after the observer is registered so its result reaches the views.
        viewModel.loadArchiveDeliveryList()
    }
}
