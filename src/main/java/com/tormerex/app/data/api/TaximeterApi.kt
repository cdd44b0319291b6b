/*
 * Declares taximeter calls that read the meter by IdDTO or post a TaximeterUpdateDTO. Both calls
 * decode a TaxiMeterDTO.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.data.dto.taximeter.TaxiMeterDTO
import com.tormerex.app.data.dto.taximeter.TaximeterUpdateDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface TaximeterApi {

    @POST("api/app/taximeter/info")
    suspend fun taxiMeterInfo(
        @Body request: IdDTO
    ): Response<ApiResult<TaxiMeterDTO>>

    /**
     * Returns the full TaxiMeterDTO after an update, so the caller can take the new state without
     * calling taxiMeterInfo again.
     */
    @POST("api/app/taximeter/update")
    suspend fun updateTaximeter(
        @Body request: TaximeterUpdateDTO
    ): Response<ApiResult<TaxiMeterDTO>>
}
