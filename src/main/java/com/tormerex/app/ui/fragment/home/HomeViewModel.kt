/*
 * Fetches the home screen's slider banners from the repository on creation and on each loadBanners
 * call, and exposes them as a read-only list alongside a loading flag. Failures are sent as
 * one-off messages on a separate stream instead of being stored as state.
 */
package com.tormerex.app.ui.fragment.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.slider.SliderDTO
import com.tormerex.app.data.dto.slider.SliderListDTO
import com.tormerex.app.data.repository.HomeRepository

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(private val repo: HomeRepository) : ViewModel() {

    private val _banners = MutableStateFlow<List<SliderDTO>>(emptyList())
    val banners: StateFlow<List<SliderDTO>> = _banners.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Has no replay, so a message emitted while nothing is collecting is lost.
     */
    private val _error = MutableSharedFlow<String>()
    val error: SharedFlow<String> = _error.asSharedFlow()

    init { loadBanners() }

    fun loadBanners() {
        viewModelScope.launch {
            _loading.value = true
            try {
                val result: ApiResult<SliderListDTO> = repo.getSliders()
                if (result.isOk()) {
                    // If rows is null, the !! throws here, and the catch below reports the generic
                    // message instead.
                    _banners.value = result.data?.rows!!
                } else {
                    _error.emit(result.msg ?: "")
                }
            } catch (e: Exception) {
                _error.emit("خطا در بارگذاری بنرها")
            } finally {
                // Runs on every path, so loading is cleared after success, a failed result or an
                // exception.
                _loading.value = false
            }
        }
    }
}
