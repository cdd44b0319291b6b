/*
 * Declares the account calls: login, then confirm, then logout. Each is a suspend POST returning a
 * Response wrapping ApiResult with its own request and response DTO.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.login.ConfirmRequestDTO
import com.tormerex.app.data.dto.login.ConfirmResponseDTO
import com.tormerex.app.data.dto.login.LoginRequestDTO
import com.tormerex.app.data.dto.login.LoginResponseDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {

    @POST("api/app/account/login")
    suspend fun accountLogin(
        @Body request: LoginRequestDTO
    ): Response<ApiResult<LoginResponseDTO>>

    @POST("api/app/account/confirm")
    suspend fun accountConfirm(
        @Body request: ConfirmRequestDTO
    ): Response<ApiResult<ConfirmResponseDTO>>

    /**
     * Sends no body, so any identification of the session has to come from outside this method's
     * parameters.
     */
    @POST("api/app/account/logout")
    suspend fun accountLogout(): Response<ApiResult<String>>

}
