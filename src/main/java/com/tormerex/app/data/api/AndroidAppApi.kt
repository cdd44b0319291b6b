/*
 * Declares app-level Retrofit calls: a version check that posts AppVersionCheckDTO, and a profile
 * fetch with the same path and result type as ProfileApi.profile.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.androidApp.AppVersionCheckDTO
import com.tormerex.app.data.dto.androidApp.AppVersionDTO
import com.tormerex.app.data.dto.profile.ProfileDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AndroidAppApi {

    @POST("api/app/android/check-version")
    suspend fun checkVersion(
        @Body body: AppVersionCheckDTO
    ): Response<ApiResult<AppVersionDTO>>

    @POST("api/app/profile/info")
    suspend fun profile(): Response<ApiResult<ProfileDTO>>
}
