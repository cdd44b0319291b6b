/*
 * Wraps two AndroidAppApi endpoints, the version check and the profile fetch, as suspend
 * functions. Each runs inside safeApiCall and returns an ApiResult, and the two calls do not
 * depend on each other.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.AndroidAppApi
import com.tormerex.app.data.dto.androidApp.AppVersionCheckDTO
import com.tormerex.app.data.dto.androidApp.AppVersionDTO
import com.tormerex.app.data.dto.profile.ProfileDTO

/**
 * The default api is created from the shared RetrofitClient instance, and a caller may pass
 * another.
 */
class AndroidAppRepository(
    private val api: AndroidAppApi =
        RetrofitClient.getInstance().create(AndroidAppApi::class.java)
) {
    //<editor-fold desc="AppVersion">
    suspend fun checkVersion(
        request: AppVersionCheckDTO
    ): ApiResult<AppVersionDTO> = safeApiCall {
        api.checkVersion(request)
    }
    //</editor-fold>

    //<editor-fold desc="Profile">
    suspend fun getProfile(): ApiResult<ProfileDTO> = safeApiCall {
        api.profile()
    }
    //</editor-fold>
}
