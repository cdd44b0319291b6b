/*
 * Jackson response with a single started flag that defaults to false.
 */
package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverFinishResponseDTO(
    val started: Boolean = false,
)
