/*
 * Builds OfficeViewModel around the OfficeRepository it was given; asking for any class
 * OfficeViewModel cannot be assigned to throws IllegalArgumentException.
 */
package com.tormerex.app.ui.activity.office

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tormerex.app.data.repository.OfficeRepository

class OfficeViewModelFactory(
    private val repository: OfficeRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(OfficeViewModel::class.java)) {
            return OfficeViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
