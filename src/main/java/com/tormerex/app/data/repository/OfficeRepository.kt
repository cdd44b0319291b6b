/*
 * Wraps the two OfficeApi calls, fetching the transporter list and setting a transporter's status,
 * in safeApiCall so that callers receive an ApiResult. The OfficeApi defaults to one that Retrofit
 * creates from RetrofitClient.instance.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.OfficeApi
import com.tormerex.app.data.dto.office.MyTransporterSetStatusRequestDTO
import com.tormerex.app.data.dto.office.MyTransporterSetStatusResponseDTO
import com.tormerex.app.data.dto.office.MyTransportersRequestDTO
import com.tormerex.app.data.dto.office.MyTransportersResponseDTO

/**
 * Repository for MyTransporters / Office-related API
 * - GetMyTransporterList
 * - SetTransporterStatus
 */
class OfficeRepository(
    private val api: OfficeApi =
        RetrofitClient.instance.create(OfficeApi::class.java)
) {

    suspend fun getMyTransporterList(
        request: MyTransportersRequestDTO
    ): ApiResult<MyTransportersResponseDTO> {
        // The request goes to the API unchanged. The method returns whatever ApiResult safeApiCall
        // produces for this block.
        return safeApiCall {
            api.getMyTransporterList(request)
        }
    }

    suspend fun setTransporterStatus(
        request: MyTransporterSetStatusRequestDTO
    ): ApiResult<MyTransporterSetStatusResponseDTO> {
        // This works the same way as the list call, with the status request passed through as is.
        return safeApiCall {
            api.setTransporterStatus(request)
        }
    }
}
