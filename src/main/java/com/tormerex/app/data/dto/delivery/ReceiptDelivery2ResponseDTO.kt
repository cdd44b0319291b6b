/*
 * SMS token timeout, SMS id and image string, where the timeout reads 0 when the JSON omits it.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ReceiptDelivery2ResponseDTO(
    var smsTokenTimeout: Int = 0,
    var smsId: String? = null,
    var img: String? = null,
)
