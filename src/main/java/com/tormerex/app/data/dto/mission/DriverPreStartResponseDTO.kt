/*
 * Jackson response holding an optional list of persons, a started flag defaulting to false, an
 * optional total time string and an optional transporter id.
 */
package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.PersonDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverPreStartResponseDTO(
    val transporterEnum: List<PersonDTO>? = null,
    val started: Boolean = false,
    val totalTime: String? = null,
    val transporterId: String? = null,
)
