/*
 * Builds DeliveryArchiveViewModel from the given repository and token store for ViewModelProvider.
 * Any other requested class is rejected with IllegalArgumentException.
 */
package com.tormerex.app.ui.fragment.delivery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tormerex.app.data.repository.Delivery2DriverArchiveRepository
import com.tormerex.app.datastore.TokenStore

class DeliveryArchiveViewModelFactory (
    private val repository: Delivery2DriverArchiveRepository,
    private val tokenStore: TokenStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This also accepts a request for any supertype of DeliveryArchiveViewModel, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(DeliveryArchiveViewModel::class.java)) {
            return DeliveryArchiveViewModel(repository,tokenStore) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
