/*
 * Forwards a search request to a Retrofit-created GisApi and returns the reply wrapped by
 * safeApiCall as an ApiResult.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.GisApi
import com.tormerex.app.data.dto.gis.SearchRequestDTO
import com.tormerex.app.data.dto.gis.SearchResponseDTO

/**
 * Passing another GisApi replaces the shared Retrofit one.
 */
class GisRepository(
    private val api: GisApi = RetrofitClient.instance.create(GisApi::class.java)
) {
    suspend fun search(data: SearchRequestDTO): ApiResult<SearchResponseDTO> {
        return safeApiCall { api.search(data) }
    }
}
