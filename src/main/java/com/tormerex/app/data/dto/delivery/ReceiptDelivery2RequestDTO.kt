/*
 * Bundles the request fields for a delivery receipt: delivery and address ids, type, SMS id and
 * token, signature image hash, person name and code, note and location.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.LocationDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class ReceiptDelivery2RequestDTO(
    var deliveryId: String? = null,
    var d2AddrId: String? = null,
    var type: String? = null,
    var smsId: String? = null,
    var smsToken: String? = null,
    var signImageHash: String? = null,
    var personName: String? = null,
    var personNaCode: String? = null,
    var note: String? = null,
    var location: LocationDTO? = null,
)
