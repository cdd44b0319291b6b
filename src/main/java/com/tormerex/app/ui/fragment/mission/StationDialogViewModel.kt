/*
 * Loads the station report and publishes it as a StationDialogState flow that starts at Loading.
 * Each loadStations call resets the state to Loading. It then ends in Success with the report's
 * rows, or in Error with the server's message, the exception's message, or a fixed fallback text.
 */
package com.tormerex.app.ui.fragment.mission

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.data.repository.MissionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class StationDialogViewModel(private val repository: MissionRepository) : ViewModel() {

    private val _state = MutableStateFlow<StationDialogState>(StationDialogState.Loading)
    val state: StateFlow<StationDialogState> = _state

    fun loadStations() {
        viewModelScope.launch {
            _state.value = StationDialogState.Loading
            try {
                val res = repository.getStationReport()
                if (res.isOk()) {
                    // An OK result without data or rows yields an empty Success list, not an
                    // error.
                    _state.value = StationDialogState.Success(res.data?.rows ?: emptyList())
                } else {
                    _state.value = StationDialogState.Error(res.msg ?: "خطا در دریافت لیست ایستگاه‌ها")
                }
            } catch (e: Exception) {
                _state.value = StationDialogState.Error(e.message ?: "خطای ناشناخته")
            }
        }
    }
}
