/*
 * Holds tariff fee settings as mutable fields, each defaulting to zero or false, so an instance
 * can be built with no arguments and filled field by field.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Jackson skips JSON properties with no matching field instead of throwing, so extra keys in the
 * payload do not stop deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TariffFeeModel(
    var enteranceFee: Long = 0,
    var insideCityFeePerKM: Long = 0,
    var outsideCityFeePerKM: Long = 0,
    var waitingFeePerMin: Long = 0,
    var nightAdditionalAmountPercent: Long = 0,
    var serviceAdditionalAmountPercent: Long = 0,
    var nightFromHour: Int = 0,
    var nightToHour: Int = 0,
    var returnAdditionalAmountPercent: Int = 0,
    var returnAdditionalAmountPercentInside: Int = 0,
    var inPossessionPricePerMin: Int = 0,
    var minPrice: Int = 0,
    var minPriceAtNight: Int = 0,
    var ignoreNightOnOutside: Boolean = false,
    var ignoreServiceOnOutside: Boolean = false,
    var nightFromMin: Int = 0,
    var nightToMin: Int = 0
)
