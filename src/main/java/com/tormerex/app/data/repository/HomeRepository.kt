/*
 * Fetches the slider list from a Retrofit-created SliderApi and returns it wrapped by safeApiCall
 * in an ApiResult.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.SliderApi
import com.tormerex.app.data.dto.slider.SliderListDTO

class HomeRepository(
    private val api: SliderApi = RetrofitClient.instance.create(SliderApi::class.java)
) {
    /**
     * Nothing is cached here, so each call goes to the API again.
     */
    suspend fun getSliders(): ApiResult<SliderListDTO> {
        return safeApiCall { api.getSliders() }
    }
}
