/*
 * Immutable snapshot of the alert screen: the messages, which kind of load is running, whether
 * paging ended, and the last error.
 */
package com.tormerex.app.ui.fragment.alert

import com.tormerex.app.data.dto.alert.GeneralMessageDTO

data class AlertViewState(
    val items: List<GeneralMessageDTO> = emptyList(),
    val isInitialLoading: Boolean = false,
    val isNextPageLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val endReached: Boolean = false,
    val errorMessage: String? = null
)
