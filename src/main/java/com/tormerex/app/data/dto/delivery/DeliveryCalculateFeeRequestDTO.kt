/*
 * Carries the inputs for a delivery fee calculation: waiting time, distance, route and load flags,
 * return trip, final price and office payment. Every field has a default, so a request can be
 * built with only the fields that apply.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped rather than rejected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryCalculateFeeRequestDTO (
    var deliveryId: String? = null,
    var waitingTimeMin: Int = 0,
    var isService: Boolean = false,
    var isOutside: Boolean = false,
    var distanceKiloMeter: Float = 0.0f,
    var shouldReturn: Boolean = false,
    var finalPrice: Long = 0L,
    var hasBeenPaidToOffice: Boolean = false,
    var trafficLoad: Boolean = false,
    var glassLoad: Boolean = false,
    var mountainRoute: Boolean = false,
)
