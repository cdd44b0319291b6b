/*
 * Holds the station state read from JSON: an enum list, the station and working ids, the time
 * left, two queue numbers and a driver status; absent text and object fields stay null and absent
 * counts stay zero.
 */
package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.EnumListDTO

/**
 * Keys in the JSON that match no field are skipped, so extra fields do not make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StationListResponseDTO(
    val stationEnum: EnumListDTO? = null,
    val currentStationId: String? = null,
    val leftTime: String? = null,
    val currentWorkingId: String? = null,
    val numberInLine: Int = 0,
    val queuePosition: Int = 0,
    val status: DriverStationStatusDTO? = null
)
