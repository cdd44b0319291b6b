/*
 * Wraps SocketStorageApi's join, start and sync calls as suspend functions, each handing one
 * request to safeApiCall and returning its ApiResult. The API comes from the shared Retrofit
 * client unless another instance is passed in.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.SocketStorageApi
import com.tormerex.app.data.dto.socketStorage.JoinRequestDTO
import com.tormerex.app.data.dto.socketStorage.JoinResponseDTO
import com.tormerex.app.data.dto.socketStorage.StartStorageRequestDTO

class SocketStorageRepository(
    private val api: SocketStorageApi = RetrofitClient.getInstance()
        .create(SocketStorageApi::class.java),
) {
    suspend fun join(request: JoinRequestDTO): ApiResult<JoinResponseDTO> = safeApiCall {
        api.join(request)
    }

    suspend fun start(request: StartStorageRequestDTO): ApiResult<String> = safeApiCall {
        api.start(request)
    }

    /**
     * Takes the same request type as start and also yields a String result.
     */
    suspend fun syncData(request: StartStorageRequestDTO): ApiResult<String> = safeApiCall {
        api.syncData(request)
    }
}
