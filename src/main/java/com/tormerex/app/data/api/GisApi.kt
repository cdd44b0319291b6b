/*
 * Declares a single Retrofit suspend POST that sends a SearchRequestDTO to the gis search path and
 * decodes a SearchResponseDTO inside ApiResult.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.gis.SearchRequestDTO
import com.tormerex.app.data.dto.gis.SearchResponseDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface GisApi {

    @POST("api/app/gis/function/search")
    suspend fun search(
        @Body request: SearchRequestDTO
    ): Response<ApiResult<SearchResponseDTO>>

}
