/*
 * Pages through the wallet's transaction list and appends each fetched page to a LiveData list, so
 * observers see the whole list grow. Each loadTransactions call asks the repository for the page
 * at currentPage with pageSize rows. Two flags allow only one request at a time and stop requests
 * once the last page has arrived.
 */
package com.tormerex.app.ui.activity.wallet

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.data.dto.wallet.MyTransactionRequestDTO
import com.tormerex.app.data.dto.wallet.TransactionInfoDTO
import com.tormerex.app.data.repository.WalletRepository
import kotlinx.coroutines.launch

class TransactionsViewModel(
    private val repository: WalletRepository
) : ViewModel() {
    private val _transactions = MutableLiveData<List<TransactionInfoDTO>>()
    val transactions: LiveData<List<TransactionInfoDTO>> = _transactions

    private val pageSize = 20
    private var currentPage = 0
    /**
     * Set before the coroutine launches and cleared in its finally block, so it covers the whole
     * request.
     */
    private var isLoading = false
    /**
     * Becomes true once the loaded page count reaches the server's pageCount, and is never reset.
     */
    private var dataLoadFinish = false

    fun loadTransactions() {
        // Extra calls return silently while a request is running or after the final page has
        // loaded.
        if (dataLoadFinish || isLoading) {
            return
        }

        isLoading = true

        viewModelScope.launch {
            try {
                val result = repository.loadTransactionList(
                    MyTransactionRequestDTO(
                        currentPage,
                        pageSize
                    )
                )
                if (result.isOk()) {
                    // Concatenation creates a new list, so LiveData emits the full accumulated
                    // list. For example, two pages of 20 rows give 40 items.
                    _transactions.value = _transactions.value.orEmpty() + result.data?.rows!!
                    // currentPage advances only on success. With pageCount 3, loading page 2 makes
                    // currentPage 3, and loading stops.
                    if (++currentPage >= result.data?.pagination?.pageCount!!) {
                        dataLoadFinish = true
                    }
                } else {
                    // A failed result leaves currentPage unchanged, so the next call requests the
                    // same page.
                    Log.e("load transactions", "error load transactions ${result.msg}")
                }
            } catch (e: Exception) {
                Log.e("load transactions", "error load transactions ${e.message}")
            } finally {
                isLoading = false
            }
        }
    }

}
