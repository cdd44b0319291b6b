/*
 * Provides one suspend method for each MissionApi call a driver's mission uses: starting and
 * finishing work, reading the current status, station status and station report, arriving at and
 * leaving a station, and sending location. Each method hands its request body, if it has one,
 * unchanged to the matching MissionApi call inside safeApiCall. It returns the ApiResult that
 * safeApiCall builds, so callers get an ApiResult rather than the raw API response. The repository
 * keeps no state besides the api instance and has no required call order.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.MissionApi
import com.tormerex.app.data.dto.delivery.SetLocationRequestDTO
import com.tormerex.app.data.dto.mission.ArriveToStationRequestDTO
import com.tormerex.app.data.dto.mission.DriverFinishRequestDTO
import com.tormerex.app.data.dto.mission.DriverFinishResponseDTO
import com.tormerex.app.data.dto.mission.DriverStartRequestDTO
import com.tormerex.app.data.dto.mission.DriverStartResponseDTO
import com.tormerex.app.data.dto.mission.DriverStationStatusDTO
import com.tormerex.app.data.dto.mission.DriverStatusResponseDTO
import com.tormerex.app.data.dto.mission.StationListDTO

/**
 * The api parameter defaults to a MissionApi that Retrofit creates from the shared
 * RetrofitClient.instance. Passing a different MissionApi changes the target of all eight methods.
 * Arriving at and leaving a station both take an ArriveToStationRequestDTO. sendLocation goes to
 * api.setLocation.
 */
class MissionRepository(
    private val api: MissionApi =
        RetrofitClient.instance.create(MissionApi::class.java)
) {

    // ---------- شروع کار ----------
    suspend fun startWorking(body: DriverStartRequestDTO):
            ApiResult<DriverStartResponseDTO> =
        safeApiCall { api.startWorking(body) }

    // ---------- گرفتن وضعیت فعلی راننده ----------
    suspend fun getStatus():
            ApiResult<DriverStatusResponseDTO> =
        safeApiCall { api.getStatus() }

    // ---------- رسیدن به ایستگاه ----------
    suspend fun arriveToStation(body: ArriveToStationRequestDTO):
            ApiResult<DriverStationStatusDTO> =
        safeApiCall { api.arriveToStation(body) }

    // ---------- گرفتن وضعیت ایستگاه‌ها ----------
    suspend fun getDrivertStationStatusV2():
            ApiResult<DriverStationStatusDTO> =
        safeApiCall { api.getDrivertStationStatusV2() }

    // ---------- گزارش ایستگاه‌ها ----------
    suspend fun getStationReport():
            ApiResult<StationListDTO> =
        safeApiCall { api.getStationReport() }

    // ---------- خروج از ایستگاه ----------
    suspend fun leaveFromStation(body: ArriveToStationRequestDTO):
            ApiResult<String> =
        safeApiCall { api.leaveFromStation(body) }

    // ---------- پایان کار ----------
    suspend fun finishWorking(body: DriverFinishRequestDTO):
            ApiResult<DriverFinishResponseDTO> =
        safeApiCall { api.finishWorking(body) }

    // ---------- ارسال لوکیشن ----------
    suspend fun sendLocation(body: SetLocationRequestDTO):
            ApiResult<String> =
        safeApiCall { api.setLocation(body) }
}
