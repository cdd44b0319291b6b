/*
 * Wraps TaximeterApi calls as suspend functions that return an ApiResult through safeApiCall. The
 * API defaults to a Retrofit implementation from the shared client.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.TaximeterApi
import com.tormerex.app.data.dto.taximeter.TaxiMeterDTO
import com.tormerex.app.data.dto.taximeter.TaximeterUpdateDTO

class TaximeterRepository(
    private val api: TaximeterApi = RetrofitClient.getInstance().create(TaximeterApi::class.java)
) {

    suspend fun updateTaximeter(
        request: TaximeterUpdateDTO,
    ): ApiResult<TaxiMeterDTO> = safeApiCall { api.updateTaximeter(request) }

    /**
     * Looks up taximeter data by an IdDTO and returns the same TaxiMeterDTO type as an update
     * does.
     */
    suspend fun taxiMeterInfo(
        request: IdDTO,
    ): ApiResult<TaxiMeterDTO> = safeApiCall { api.taxiMeterInfo(request) }
}
