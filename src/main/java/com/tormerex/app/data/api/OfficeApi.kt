/*
 * Declares two Retrofit suspend POSTs for an office's own transporters: a list fetched with
 * MyTransportersRequestDTO, and a status change that returns MyTransporterSetStatusResponseDTO.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.office.MyTransporterSetStatusRequestDTO
import com.tormerex.app.data.dto.office.MyTransporterSetStatusResponseDTO
import com.tormerex.app.data.dto.office.MyTransportersRequestDTO
import com.tormerex.app.data.dto.office.MyTransportersResponseDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface OfficeApi {

    @POST("api/app/mission/driver/transporter/mylist")
    suspend fun getMyTransporterList(
        @Body request: MyTransportersRequestDTO
    ): Response<ApiResult<MyTransportersResponseDTO>>

    /**
     * Posts to a path under mission/driver even though the interface is named for the office.
     */
    @POST("api/app/mission/driver/transporter/status/edit")
    suspend fun setTransporterStatus(
        @Body request: MyTransporterSetStatusRequestDTO
    ): Response<ApiResult<MyTransporterSetStatusResponseDTO>>
}
