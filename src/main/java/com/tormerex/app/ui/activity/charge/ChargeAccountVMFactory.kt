/*
 * Creates ChargeAccountViewModel with the given WalletRepository when a ViewModelProvider asks for
 * it; any other requested class throws.
 */
package com.tormerex.app.ui.activity.charge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tormerex.app.data.repository.WalletRepository

class ChargeAccountVMFactory(
    private val repository: WalletRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself.
        if (modelClass.isAssignableFrom(ChargeAccountViewModel::class.java)) {
            return ChargeAccountViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
