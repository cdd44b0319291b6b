/*
 * Jackson request body holding an optional station id and an optional current working id.
 */
package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ArriveToStationRequestDTO(
    val stationId: String? = null,
    val currentWorkingId: String? = null,
)
