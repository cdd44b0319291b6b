/*
 * Holds the result of one delivery tariff calculation as a mutable, JSON-bound object: prices,
 * outcome flags, the chosen tariff and fee, and route distance and duration. Unknown JSON keys are
 * ignored.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * Every parameter has a default, so an empty instance can be built. Numeric and boolean fields
 * fall back to 0 or false, not null, when a key is missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryTarifCalcModel(
    var time: Date? = null,
    var calculateType: String? = null,
    var originCalcPrice: Long = 0,
    var calcPrice: Long = 0,
    var calcPriceRounded: Long = 0,
    var success: Boolean = false,
    var logMsg: String? = null,
    var calcAtEnd: Boolean = false,
    var useFixPrice: Boolean = false,
    var tariffFee: TariffFeeModel? = null,
    var tariffId: String? = null,
    var isNight: Boolean = false,
    var isService: Boolean = false,
    var isOutside: Boolean = false,
    var waitingTimeMin: Int = 0,
    var distanceMeter: Long = 0,
    var distanceTimeSec: Long = 0,
    var shouldReturn: Boolean = false,
    var overviewPolyline: String? = null
)
