/*
 * States of the splash version check: loading, update required with version data, version
 * accepted, or error.
 */
package com.tormerex.app.ui.activity.splash

import com.tormerex.app.data.dto.androidApp.AppVersionDTO

sealed class SplashState {
    object Loading : SplashState()
    data class UpdateRequired(val appVersionData: AppVersionDTO) : SplashState()
    object VersionOk : SplashState()
    object Error : SplashState()
}
