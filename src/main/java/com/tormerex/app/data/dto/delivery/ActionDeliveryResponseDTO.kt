/*
 * Groups a delivery, its current action and a list of next actions, each nullable and null by
 * default.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ActionDeliveryResponseDTO (
    var nextActions:List<DeliveryActionDTO>? = null,
    var currentAction: Delivery2ActionDTO? = null,
    var delivery: Delivery2DTO? = null
)
