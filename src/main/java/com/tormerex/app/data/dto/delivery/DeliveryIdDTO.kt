/*
 * Wraps one delivery id, which is non-null and has no default.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryIdDTO (
    var deliveryId: String
)
