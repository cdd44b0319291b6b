/*
 * Immutable Jackson-mapped payload carrying a position fix, its accuracy and motion readings, the
 * permission state and any GPS error.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Absent fields default to zero, false or null, so a lat and lng of 0.0 looks the same as a
 * missing fix.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SetLocationRequestDTO(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val accuracy: Double = 0.0,
    val alt: Double = 0.0,
    val altAccuracy: Double = 0.0,
    val heading: Double = 0.0,
    val speed: Double = 0.0,
    val timestamp: Long = 0L,
    val bearing: Float = 0f,
    val granted: Boolean = false,
    val gpsErrorCode: String? = null,
    val gpsErrorMessage: String? = null
)
