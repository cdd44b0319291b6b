/*
 * Holds the attributes of one delivery package as a mutable data class that Jackson fills from
 * JSON. Unknown keys are skipped.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.PairDTO

/**
 * Every constructor parameter has a default, so Kotlin generates a no-argument constructor. Any
 * key missing from the JSON leaves its field null, zero or false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PackageContent2DTO(
    var gender: PairDTO? = null,
    var carType: PairDTO? = null,
    var weight: Double = 0.0,
    var detail: String? = null,
    var postBarcode: String? = null,
    var packageType: PairDTO? = null,
    var orderNo: String? = null,
    var orderPrice: Long = 0,
    var shouldReturn: Boolean = false,
    var waitingTimeMin: Int = 0,
    var serviceRequest: Boolean = false,
    var ladiesService: Boolean = false,
    var prePaidPrice: Long = 0,
    var liquid: Boolean = false,
    var breakable: Boolean = false,
    var dimension: String? = null,
    var postParcelCategory: PairDTO? = null,
    var postNonStandardPackage: Boolean = false,
    var assistanceCount: Int = 0,
    var trafficLoad: Boolean = false,
    var glassLoad: Boolean = false,
    var mountainRoute: Boolean = false,
    var serviceTimeMin: Int = 0,
)
