/*
 * Exposes four AlertApi endpoints as suspend functions: a message list, seenMessages, a message
 * count and a confirmation by id. Each call runs inside safeApiCall and returns an ApiResult. The
 * api instance is the only state, so the calls can be made in any order.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.AlertApi
import com.tormerex.app.data.dto.alert.GeneralMessageCountDTO
import com.tormerex.app.data.dto.alert.GeneralMessageListDTO
import com.tormerex.app.data.dto.alert.GeneralMessageListRequestDTO

/**
 * The default api is created from the shared RetrofitClient instance, and a caller may pass its
 * own AlertApi instead.
 */
class AlertRepository(
    private val api: AlertApi = RetrofitClient
        .getInstance()
        .create(AlertApi::class.java)
) {

    suspend fun list(data: GeneralMessageListRequestDTO): ApiResult<GeneralMessageListDTO> =
        safeApiCall { api.list(data) }

    suspend fun seenMessages(): ApiResult<String> =
        safeApiCall { api.seenMessages() }

    suspend fun getMessageCount(): ApiResult<GeneralMessageCountDTO> =
        safeApiCall { api.getMessageCount() }

    suspend fun confirmByUser(data: IdDTO): ApiResult<String> =
        safeApiCall { api.confirmByUser(data) }
}
