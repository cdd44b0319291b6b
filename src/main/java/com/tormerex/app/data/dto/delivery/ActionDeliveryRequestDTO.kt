/*
 * Holds a delivery id, an action, an optional note and an optional location, all null by default;
 * Jackson skips unknown JSON fields.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ActionDeliveryRequestDTO(
    var deliveryId: String? = null,
    var action: String? = null,
    var note: String? = null,
    var location: SetLocationRequestDTO? = null
)
