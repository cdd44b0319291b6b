/*
 * Shows the wallet transaction history as an endless list. A TransactionsViewModel built on
 * WalletRepository loads pages, and its transactions LiveData feeds the adapter and the empty
 * label. Scrolling to the last row asks for the next page, and the first page is requested at the
 * end of onCreate.
 */
package com.tormerex.app.ui.activity.wallet

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormerex.app.R
import com.tormerex.app.data.repository.WalletRepository

class TransactionsActivity : AppCompatActivity() {

    private lateinit var viewModel: TransactionsViewModel
    private lateinit var adapter: TransactionsAdapter
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_transactions)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // This anonymous factory returns a TransactionsViewModel whatever class is asked for.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                TransactionsViewModel(WalletRepository()) as T
        })[TransactionsViewModel::class.java]

        recyclerView = findViewById(R.id.recyclerView)
        val txtEmpty = findViewById<TextView>(R.id.txtEmpty)

        adapter = TransactionsAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll step and also after layout changes, so the check below can fire
            // many times during one scroll.
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)

                val layoutManager = rv.layoutManager as LinearLayoutManager
                // The view model ignores the call while a page is loading or after the last one.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    viewModel.loadTransactions()
                }
            }
        })

        // submitList diffs the new rows against the old ones off the main thread, so unchanged
        // rows are not rebound.
        viewModel.transactions.observe(this) { rows ->
            txtEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            adapter.submitList(rows)
        }
        viewModel.loadTransactions()
    }
}
