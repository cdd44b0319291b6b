/*
 * Gives suspend access to four Delivery2DriverApi endpoints: one delivery's details by id, a
 * delivery list selected by a CurrentDeliverysRequestDTO, the newly assigned deliveries, and a
 * manual price update that returns a Fee2DTO. Each call runs inside safeApiCall and returns an
 * ApiResult, and the api instance is the only state.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.Delivery2DriverApi
import com.tormerex.app.data.dto.delivery.CurrentDeliverysRequestDTO
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.delivery.Delivery2ListDTO
import com.tormerex.app.data.dto.delivery.DeliveryCalculateFeeRequestDTO
import com.tormerex.app.data.dto.delivery.DeliveryIdDTO
import com.tormerex.app.data.dto.delivery.Fee2DTO

/**
 * The default api is created from the shared RetrofitClient instance.
 */
class Delivery2DriverArchiveRepository(
    private val api: Delivery2DriverApi =
        RetrofitClient.getInstance().create(Delivery2DriverApi::class.java)
) {
    //<editor-fold desc="Delivery">
    suspend fun info(
        request: DeliveryIdDTO
    ): ApiResult<Delivery2DTO> = safeApiCall {
        api.deliveryInfo(request)
    }

    suspend fun list(
        request: CurrentDeliverysRequestDTO
    ): ApiResult<Delivery2ListDTO> = safeApiCall {
        api.deliveryList(request)
    }

    /**
     * Unlike list, this sends no request object, so callers cannot narrow the new-assignment list
     * through this method.
     */
    suspend fun newAssignList(): ApiResult<Delivery2ListDTO> = safeApiCall {
        api.deliveryListNewAssign()
    }

    suspend fun updatePriceManually(
        data: DeliveryCalculateFeeRequestDTO
    ): ApiResult<Fee2DTO> = safeApiCall {
        api.updatePriceManually(data)
    }
    //</editor-fold>
}
