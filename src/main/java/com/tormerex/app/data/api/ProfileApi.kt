/*
 * Declares the profile calls: read the info, fetch the edit form data, then save
 * ProfileEditInfoDTO.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.profile.ProfileDTO
import com.tormerex.app.data.dto.profile.ProfileEditInfoDTO
import com.tormerex.app.data.dto.profile.ProfileEditResponseDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ProfileApi {

    @POST("api/app/profile/info")
    suspend fun profile(): Response<ApiResult<ProfileDTO>>

    /**
     * Is a POST with no body that only returns ProfileEditResponseDTO; profileSave is the call
     * that sends the changes.
     */
    @POST("api/app/profile/edit")
    suspend fun profileEdit(): Response<ApiResult<ProfileEditResponseDTO>>

    @POST("api/app/profile/edit/save")
    suspend fun profileSave(
        @Body body: ProfileEditInfoDTO
    ): Response<ApiResult<String>>
}
