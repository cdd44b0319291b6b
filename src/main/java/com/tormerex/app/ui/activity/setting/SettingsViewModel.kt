/*
 * Exposes two stored boolean settings as StateFlows for the screen and writes changes back to
 * SettingsDataStore.
 */
package com.tormerex.app.ui.activity.setting

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.datastore.SettingsDataStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class   SettingsViewModel(application: Application) : AndroidViewModel(application) {

    // ✅ Holds current switch states
    val gpsEnable: StateFlow<Boolean> = SettingsDataStore.getGPSFromDeviceEnable(application)
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    /**
     * Lazily starts collecting at the first subscriber and keeps collecting until the view model
     * is cleared; it reports false until the store emits.
     */
    val beepDisable: StateFlow<Boolean> = SettingsDataStore.getBeepDisable(application)
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    // ✅ Setter functions
    fun updateGpsEnable(value: Boolean) {
        // The write runs in viewModelScope, so stopping the activity does not cancel it; clearing
        // the view model does.
        viewModelScope.launch {
            SettingsDataStore.setGPSFromDeviceEnable(getApplication(), value)
        }
    }

    fun updateBeepDisable(value: Boolean) {
        viewModelScope.launch {
            SettingsDataStore.setBeepDisable(getApplication(), value)
        }
    }

}
