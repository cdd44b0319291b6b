/*
 * Declares the storage calls: join with JoinRequestDTO, then start and sync, which both post
 * StartStorageRequestDTO and return a String inside ApiResult.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.socketStorage.JoinRequestDTO
import com.tormerex.app.data.dto.socketStorage.JoinResponseDTO
import com.tormerex.app.data.dto.socketStorage.StartStorageRequestDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SocketStorageApi {

    @POST("api/app/storage/join")
    suspend fun join(
        @Body request: JoinRequestDTO
    ): Response<ApiResult<JoinResponseDTO>>

    @POST("api/app/storage/start")
    suspend fun start(
        @Body body: StartStorageRequestDTO
    ): Response<ApiResult<String>>

    /**
     * Shares its body type with start, so only the sync path separates the two calls.
     */
    @POST("api/app/storage/sync")
    suspend fun syncData(
        @Body body: StartStorageRequestDTO
    ): Response<ApiResult<String>>

}
