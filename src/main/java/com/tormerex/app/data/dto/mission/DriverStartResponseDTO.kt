/*
 * Jackson response with a started flag defaulting to false, an optional transporter person, a
 * total time string and a current working id.
 */
package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.PersonDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverStartResponseDTO(
    val started: Boolean = false,
    val transporter: PersonDTO? = null,
    val totalTime: String? = null,
    val currentWorkingId: String? = null,
)
