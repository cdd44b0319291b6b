/*
 * Immutable meter record tied to a delivery id, with optional start, end and last-status times.
 * Its distance, stop seconds and price default to zero, and its four boolean flags default to
 * false.
 */
package com.tormerex.app.data.dto.taximeter

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.TimeDTO

/**
 * Missing JSON fields keep these defaults, so lat and lng read 0.0 when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TaxiMeterDTO(
    val id: String? = null,
    val deliveryId: String? = null,
    val startTime: TimeDTO? = null,
    val endTime: TimeDTO? = null,
    val lastStatusTime: TimeDTO? = null,
    val distanceMeter: Long = 0,
    val stopTimeSec: Long = 0,
    val calcPrice: Long = 0,
    val utilityService: Boolean = false,
    val night: Boolean = false,
    val outOfCity: Boolean = false,
    val shouldReturn: Boolean = false,
    val lat: Double = 0.0,
    val lng: Double = 0.0

)
