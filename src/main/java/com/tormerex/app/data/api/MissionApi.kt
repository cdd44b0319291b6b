/*
 * Declares the driver mission calls: status, starting and finishing work, station status, arriving
 * at and leaving a station, posting a location and a station report. All are suspend POSTs
 * returning a Response wrapping ApiResult; HTTP errors arrive as unsuccessful Responses and
 * transport failures are thrown.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.delivery.SetLocationRequestDTO
import com.tormerex.app.data.dto.mission.ArriveToStationRequestDTO
import com.tormerex.app.data.dto.mission.DriverFinishRequestDTO
import com.tormerex.app.data.dto.mission.DriverFinishResponseDTO
import com.tormerex.app.data.dto.mission.DriverStartRequestDTO
import com.tormerex.app.data.dto.mission.DriverStartResponseDTO
import com.tormerex.app.data.dto.mission.DriverStationStatusDTO
import com.tormerex.app.data.dto.mission.DriverStatusResponseDTO
import com.tormerex.app.data.dto.mission.StationListDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface MissionApi {

    @POST("api/app/mission/driver/status")
    suspend fun getStatus(): Response<ApiResult<DriverStatusResponseDTO>>

    @POST("api/app/mission/driver/start")
    suspend fun startWorking(
        @Body body: DriverStartRequestDTO
    ): Response<ApiResult<DriverStartResponseDTO>>

    @POST("api/app/mission/driver/finish")
    suspend fun finishWorking(
        @Body body: DriverFinishRequestDTO
    ): Response<ApiResult<DriverFinishResponseDTO>>

    /**
     * Takes no body and decodes the same DriverStationStatusDTO that arriveToStation returns, so
     * both results can fill one model.
     */
    @POST("api/app/mission/driver/station/status/v2")
    suspend fun getDrivertStationStatusV2(): Response<ApiResult<DriverStationStatusDTO>>

    @POST("api/app/mission/driver/station/arrive")
    suspend fun arriveToStation(
        @Body body: ArriveToStationRequestDTO
    ): Response<ApiResult<DriverStationStatusDTO>>

    /**
     * Takes the same ArriveToStationRequestDTO as arriveToStation but returns only a String, so
     * after leaving, the station status has to be fetched again.
     */
    @POST("api/app/mission/driver/station/leave")
    suspend fun leaveFromStation(
        @Body body: ArriveToStationRequestDTO
    ): Response<ApiResult<String>>

    /**
     * Imports SetLocationRequestDTO from the delivery package while sitting on a mission path;
     * changing that DTO affects both uses.
     */
    @POST("api/app/mission/driver/location/insert")
    suspend fun setLocation(
        @Body body: SetLocationRequestDTO
    ): Response<ApiResult<String>>

    @POST("api/app/mission/driver/station/report")
    suspend fun getStationReport(): Response<ApiResult<StationListDTO>>

}
