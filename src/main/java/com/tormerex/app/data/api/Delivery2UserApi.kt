/*
 * Declares user-side Retrofit calls for mission2: listing deliveries, wallet payment and
 * cancellation, plus the hand-to-hand and taxi2 request flows. Each flow has params, all,
 * transporter list and accept-price calls. All are suspend POSTs that return a Response wrapping
 * ApiResult. Both flows use NewRequest2DTO for params, NewMission2AllRequestDTO for all and the
 * transporter list, and NewMission2AcceptPriceRequestDTO for accept-price.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.delivery.Delivery2ListDTO
import com.tormerex.app.data.dto.delivery.DeliveryIdDTO
import com.tormerex.app.data.dto.delivery.Mission2ListRequestDTO
import com.tormerex.app.data.dto.delivery.NewHandToHandMission2ParamsResponseDTO
import com.tormerex.app.data.dto.delivery.NewMission2AcceptPriceRequestDTO
import com.tormerex.app.data.dto.delivery.NewMission2AllRequestDTO
import com.tormerex.app.data.dto.delivery.NewMission2AllResponseDTO
import com.tormerex.app.data.dto.delivery.NewRequest2DTO
import com.tormerex.app.data.dto.delivery.Payment2DTO
import com.tormerex.app.data.dto.delivery.Person2ListDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface Delivery2UserApi {

    @POST("api/app/mission2/user/delivery2/list")
    suspend fun getMissionList(
        @Body request: Mission2ListRequestDTO
    ): Response<ApiResult<Delivery2ListDTO>>

    @POST("api/app/mission2/user/payment/all")
    suspend fun paymentAllPriceFromWallet(
        @Body request: DeliveryIdDTO
    ): Response<ApiResult<Payment2DTO>>

    /**
     * Returns only a String payload rather than an updated delivery, so callers that need the new
     * state must fetch it again.
     */
    @POST("api/app/mission2/user/delivery2/cancel")
    suspend fun cancelDelivery2(
        @Body request: DeliveryIdDTO
    ): Response<ApiResult<String>>


    //region new delivery request

    @POST("api/app/mission2/user/new/handtohand2/params")
    suspend fun newHandToHandMissionParams(
        @Body request: NewRequest2DTO
    ): Response<ApiResult<NewHandToHandMission2ParamsResponseDTO>>

    /**
     * handtohand2/all decodes into Person2ListDTO, while taxi2/all decodes into
     * NewMission2AllResponseDTO, so the two flows differ here even though their request types
     * match.
     */
    @POST("api/app/mission2/user/new/handtohand2/all")
    suspend fun newMissionHandToHand2(
        @Body request: NewMission2AllRequestDTO
    ): Response<ApiResult<Person2ListDTO>>

    /**
     * Uses the same body and result types as newMissionHandToHand2 and differs only by path.
     */
    @POST("api/app/mission2/user/new/handtohand2/transporter/list")
    suspend fun newMissionHandToHandTransporterList(
        @Body request: NewMission2AllRequestDTO
    ): Response<ApiResult<Person2ListDTO>>

    @POST("api/app/mission2/user/new/handtohand2/accept-price")
    suspend fun newMissionHandToHand2AcceptPrice(
        @Body request: NewMission2AcceptPriceRequestDTO
    ): Response<ApiResult<NewMission2AllResponseDTO>>


    /**
     * Reuses NewHandToHandMission2ParamsResponseDTO for the taxi2 params result, so both params
     * calls decode into one type.
     */
    @POST("api/app/mission2/user/new/taxi2/params")
    suspend fun newTaxi2MissionParams(
        @Body request: NewRequest2DTO
    ): Response<ApiResult<NewHandToHandMission2ParamsResponseDTO>>

    @POST("api/app/mission2/user/new/taxi2/all")
    suspend fun newMissionTaxi2(
        @Body request: NewMission2AllRequestDTO
    ): Response<ApiResult<NewMission2AllResponseDTO>>

    @POST("api/app/mission2/user/new/taxi2/transporter/list")
    suspend fun newMissionTaxiTransporterList(
        @Body request: NewMission2AllRequestDTO
    ): Response<ApiResult<Person2ListDTO>>

    /**
     * Shares its request and response types with newMissionHandToHand2AcceptPrice; only the taxi2
     * path differs.
     */
    @POST("api/app/mission2/user/new/taxi2/accept-price")
    suspend fun acceptPriceTaxi(
        @Body request: NewMission2AcceptPriceRequestDTO
    ): Response<ApiResult<NewMission2AllResponseDTO>>

    //endregion

}
