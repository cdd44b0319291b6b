package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A moment as the server formats it for display: date and time of day.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TimeDTO(
    val date: String? = null,
    val time: String? = null
) {
}
