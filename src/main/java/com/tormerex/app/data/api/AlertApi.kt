/*
 * Declares Retrofit suspend POST calls for general messages: a count, marking them seen, a list
 * and confirming one by id. Each returns a Response wrapping ApiResult, so HTTP error codes come
 * back as an unsuccessful Response rather than a thrown exception.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.data.dto.alert.GeneralMessageCountDTO
import com.tormerex.app.data.dto.alert.GeneralMessageListDTO
import com.tormerex.app.data.dto.alert.GeneralMessageListRequestDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AlertApi {

    @POST("api/app/generalmessage/count")
    suspend fun getMessageCount(): Response<ApiResult<GeneralMessageCountDTO>>

    /**
     * Sends no body and no ids, so the request itself does not pick which messages are marked
     * seen.
     */
    @POST("api/app/generalmessage/seen")
    suspend fun seenMessages(): Response<ApiResult<String>>

    @POST("api/app/generalmessage/list")
    suspend fun list(
        @Body request: GeneralMessageListRequestDTO
    ): Response<ApiResult<GeneralMessageListDTO>>

    @POST("api/app/generalmessage/confirm")
    suspend fun confirmByUser(
        @Body request: IdDTO
    ): Response<ApiResult<String>>

}
