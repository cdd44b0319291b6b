/*
 * Jackson status object for a driver and station. Both positions default to 0, hasStation defaults
 * to false, and the time, id, name and code strings default to null.
 */
package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverStationStatusDTO(
    val numberInLine: Int = 0,
    val queuePosition: Int = 0,
    val leftTime: String? = null,
    val hasStation: Boolean = false,
    val driverStationId: String? = null,
    val stationId: String? = null,
    val name: String? = null,
    val code: String? = null,
)
