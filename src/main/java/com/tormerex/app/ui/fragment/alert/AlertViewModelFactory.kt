/*
 * Creates an AlertViewModel with the given repository and page size for any requested class; the
 * unchecked cast returns it as T.
 */
package com.tormerex.app.ui.fragment.alert

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tormerex.app.data.repository.AlertRepository

class AlertViewModelFactory(
    private val repo: AlertRepository,
    private val pageSize: Int = 20
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AlertViewModel(repo, pageSize) as T
    }
}
