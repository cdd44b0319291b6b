/*
 * Offer of one delivery to a listening driver, tying the listen id and the assignment id to that
 * delivery, with currentAssignIndex and score defaulting to 0; unknown JSON properties are
 * ignored.
 */
package com.tormerex.app.data.dto.autoassign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.data.dto.delivery.Delivery2DTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class AADriverAssignDeliveryDTO(
    val driverListenId: String? = null,
    val currentAssignIndex: Int = 0,
    val delivery: Delivery2DTO? = null,
    val driverAssignDeliveryId: String? = null,
    val score: Int = 0
)
