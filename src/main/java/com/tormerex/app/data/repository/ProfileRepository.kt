/*
 * Exposes ProfileApi's profile, edit-load and save calls as suspend functions, each wrapped in
 * safeApiCall so it returns an ApiResult. The API defaults to a Retrofit implementation built from
 * the shared client.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.ProfileApi
import com.tormerex.app.data.dto.profile.ProfileDTO
import com.tormerex.app.data.dto.profile.ProfileEditInfoDTO
import com.tormerex.app.data.dto.profile.ProfileEditResponseDTO

class ProfileRepository(
    private val api: ProfileApi = RetrofitClient.getInstance().create(ProfileApi::class.java)
) {

    suspend fun profile(): ApiResult<ProfileDTO> = safeApiCall { api.profile() }

    suspend fun loadProfileEdit(): ApiResult<ProfileEditResponseDTO> = safeApiCall { api.profileEdit() }

    /**
     * Passes the edited info to profileSave unchanged; a successful result carries a String, not a
     * DTO.
     */
    suspend fun saveProfileEdit(
        request: ProfileEditInfoDTO,
    ): ApiResult<String> = safeApiCall { api.profileSave(request) }
}
