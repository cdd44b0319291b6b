/*
 * Declares one bodiless suspend POST that returns the home sliders as SliderListDTO inside
 * ApiResult.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.slider.SliderListDTO
import retrofit2.Response
import retrofit2.http.POST

interface SliderApi {

    @POST("api/app/slider/home/all")
    suspend fun getSliders(): Response<ApiResult<SliderListDTO>>
}
