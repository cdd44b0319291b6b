package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One address of a delivery (origin or destination) with its recipient and receipt state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Address2DTO(
    var d2AddrId: String? = null,
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var mainAddress: String? = null,
    var address: String? = null,
    var personName: String? = null,
    var personMobile: String? = null,
    var note: String? = null,
    var signReceiptSuccess: Boolean = false,
    var img: String? = null
) {
}
