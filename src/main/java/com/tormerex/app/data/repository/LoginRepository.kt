/*
 * Wraps the account login, logout and confirm endpoints of LoginApi, routing each through
 * safeApiCall so every method returns an ApiResult.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.LoginApi
import com.tormerex.app.data.dto.login.ConfirmRequestDTO
import com.tormerex.app.data.dto.login.ConfirmResponseDTO
import com.tormerex.app.data.dto.login.LoginRequestDTO
import com.tormerex.app.data.dto.login.LoginResponseDTO

class LoginRepository(
    private val api: LoginApi = RetrofitClient.instance.create(LoginApi::class.java)
) {
    suspend fun login(request: LoginRequestDTO): ApiResult<LoginResponseDTO> {
        return safeApiCall {
            // The caller's request object is changed in place: fromApp is set to true inside the
            // safeApiCall block before the request is sent.
            request.fromApp = true
            api.accountLogin(request)
        }
    }

    suspend fun logout(): ApiResult<String> {
        return safeApiCall { api.accountLogout() }
    }

    /**
     * Unlike login, this sends the request unchanged.
     */
    suspend fun confirm(request: ConfirmRequestDTO): ApiResult<ConfirmResponseDTO> {
        return safeApiCall { api.accountConfirm(request) }
    }

}
