/*
 * Checks with the server whether the installed app version may still be used, and publishes the
 * outcome as a SplashState flow that starts at Loading. checkAppVersion maps an OK answer to
 * VersionOk or UpdateRequired. Anything else, including a thrown exception, becomes Error.
 * resetState puts the state back to Loading.
 */
package com.tormerex.app.ui.activity.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tormerex.app.data.dto.androidApp.AppVersionCheckDTO
import com.tormerex.app.data.repository.AndroidAppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SplashViewModel(private val repository: AndroidAppRepository) : ViewModel() {

    private val _state = MutableStateFlow<SplashState>(SplashState.Loading)
    val state: StateFlow<SplashState> = _state

    fun checkAppVersion(appType: String, currentVersion: String, versionCode: Int) {
        viewModelScope.launch {
            _state.value = SplashState.Loading
            try {
                // appType is sent both as the app name and as the app type.
                val res = repository.checkVersion(
                    AppVersionCheckDTO(
                        appName = appType,
                        currentVersion = currentVersion,
                        currentVersionId = versionCode,
                        appType = appType
                    )
                )
                val data = res.data
                // An OK result with no data counts as Error, not as a valid version.
                if (res.isOk() && data != null) {
                    _state.value = if (data.currentVersionValid) SplashState.VersionOk
                    else SplashState.UpdateRequired(data)
                } else {
                    _state.value = SplashState.Error
                }
            } catch (e: Exception) {
                _state.value = SplashState.Error
            }
        }
    }

    fun resetState() {
        _state.value = SplashState.Loading
    }
}
