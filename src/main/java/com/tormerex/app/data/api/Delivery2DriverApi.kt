/*
 * Declares driver-side Retrofit calls for delivery2 work: listing and reading deliveries, three
 * fee calculations, actions, confirmation, receipts, packet confirmation and payment, plus
 * autoassign listening and a taximeter lookup. Every method is a suspend POST with a relative
 * path, which Retrofit resolves against the configured base URL. Each result is a Response
 * wrapping ApiResult, so non-2xx codes arrive as an unsuccessful Response while transport failures
 * are thrown from the suspend call. The autoassign methods share the api/app/autoassign prefix:
 * one starts listening, one cancels by IdDTO, one reads a record by IdDTO and one accepts.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.dto.IdDTO
import com.tormerex.app.data.dto.autoassign.AADriverAcceptDTO
import com.tormerex.app.data.dto.autoassign.AADriverAssignDeliveryDTO
import com.tormerex.app.data.dto.autoassign.AADriverStartListeningDTO
import com.tormerex.app.data.dto.autoassign.StartListenByApp
import com.tormerex.app.data.dto.delivery.ActionDeliveryRequestDTO
import com.tormerex.app.data.dto.delivery.ActionDeliveryResponseDTO
import com.tormerex.app.data.dto.delivery.ConfirmDelivery2RequestDTO
import com.tormerex.app.data.dto.delivery.ConfirmDeliveryResponseDTO
import com.tormerex.app.data.dto.delivery.CurrentDeliverysRequestDTO
import com.tormerex.app.data.dto.delivery.Delivery2DTO
import com.tormerex.app.data.dto.delivery.Delivery2ListDTO
import com.tormerex.app.data.dto.delivery.DeliveryCalculateFeeRequestDTO
import com.tormerex.app.data.dto.delivery.DeliveryIdDTO
import com.tormerex.app.data.dto.delivery.Fee2DTO
import com.tormerex.app.data.dto.delivery.Payment2DTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2RequestDTO
import com.tormerex.app.data.dto.delivery.ReceiptDelivery2ResponseDTO
import com.tormerex.app.data.dto.taximeter.TaxiMeterDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface Delivery2DriverApi {

    @POST("api/app/delivery2/driver/delivery/list")
    suspend fun deliveryList(
        @Body request: CurrentDeliverysRequestDTO
    ): Response<ApiResult<Delivery2ListDTO>>

    /**
     * Takes no body, unlike deliveryList, so no CurrentDeliverysRequestDTO filter is sent; the
     * result still decodes into Delivery2ListDTO.
     */
    @POST("api/app/delivery2/driver/delivery/list/new-assign")
    suspend fun deliveryListNewAssign(): Response<ApiResult<Delivery2ListDTO>>

    @POST("api/app/delivery2/driver/delivery/info")
    suspend fun deliveryInfo(
        @Body request: DeliveryIdDTO
    ): Response<ApiResult<Delivery2DTO>>

    /**
     * The manually, update and trysystemic fee calls all take DeliveryCalculateFeeRequestDTO and
     * return Fee2DTO. Only the path selects the calculation, so calling the wrong one still
     * compiles.
     */
    @POST("api/app/delivery2/driver/delivery/fee/calculate/manually")
    suspend fun calcPriceManually(
        @Body request: DeliveryCalculateFeeRequestDTO
    ): Response<ApiResult<Fee2DTO>>

    @POST("api/app/delivery2/driver/delivery/fee/calculate/update")
    suspend fun updatePriceManually(
        @Body request: DeliveryCalculateFeeRequestDTO
    ): Response<ApiResult<Fee2DTO>>

    @POST("api/app/delivery2/driver/delivery/fee/calculate/trysystemic")
    suspend fun calcPriceManuallyBySystem(
        @Body request: DeliveryCalculateFeeRequestDTO
    ): Response<ApiResult<Fee2DTO>>

    @POST("api/app/delivery2/driver/delivery/action")
    suspend fun deliveryAction(
        @Body request: ActionDeliveryRequestDTO
    ): Response<ApiResult<ActionDeliveryResponseDTO>>

    @POST("api/app/delivery2/driver/delivery/confirm")
    suspend fun confirmDelivery(
        @Body request: ConfirmDelivery2RequestDTO
    ): Response<ApiResult<ConfirmDeliveryResponseDTO>>

    @POST("api/app/delivery2/driver/delivery/receipt")
    suspend fun deliveryReceipt(
        @Body request: ReceiptDelivery2RequestDTO
    ): Response<ApiResult<ReceiptDelivery2ResponseDTO>>

    /**
     * Uses the same request and response types as deliveryReceipt and differs only by the
     * packet/confirm path, so the compiler cannot tell the two calls apart.
     */
    @POST("api/app/delivery2/driver/delivery/packet/confirm")
    suspend fun deliveryPacketConfirm(
        @Body request: ReceiptDelivery2RequestDTO
    ): Response<ApiResult<ReceiptDelivery2ResponseDTO>>

    /**
     * Posts a DeliveryIdDTO on the driver payment path; Delivery2UserApi.paymentAllPriceFromWallet
     * sends the same body type and decodes the same Payment2DTO on a user path.
     */
    @POST("api/app/delivery2/driver/payment/all")
    suspend fun paymentByDriver(
        @Body request: DeliveryIdDTO
    ): Response<ApiResult<Payment2DTO>>

    @POST("api/app/autoassign/accept")
    suspend fun acceptDeliveryAppReq(
        @Body request: AADriverAcceptDTO
    ): Response<ApiResult<String>>

    /**
     * Sends a StartListenByApp body and decodes an AADriverStartListeningDTO.
     */
    @POST("api/app/autoassign/listen/byapp")
    suspend fun listenByApp(
        @Body request: StartListenByApp
    ): Response<ApiResult<AADriverStartListeningDTO>>

    /**
     * Takes an IdDTO and returns only a String payload.
     */
    @POST("api/app/autoassign/listen/byapp/cancel")
    suspend fun listenByAppCancel(
        @Body request: IdDTO
    ): Response<ApiResult<String>>

    @POST("api/app/autoassign/listen/record")
    suspend fun getAutoAssignRecord(
        @Body request: IdDTO
    ): Response<ApiResult<AADriverAssignDeliveryDTO>>

    /**
     * Has the same path, body and result type as TaximeterApi.taxiMeterInfo, so both interfaces
     * reach one endpoint.
     */
    @POST("api/app/taximeter/info")
    suspend fun taxiMeterInfo(
        @Body request: IdDTO
    ): Response<ApiResult<TaxiMeterDTO>>

}
