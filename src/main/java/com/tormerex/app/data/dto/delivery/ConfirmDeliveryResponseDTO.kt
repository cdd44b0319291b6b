/*
 * Wraps a single nullable string result; unknown JSON fields are ignored.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ConfirmDeliveryResponseDTO (
    val res:String? = null
)
