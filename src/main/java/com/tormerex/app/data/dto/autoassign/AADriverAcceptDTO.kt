/*
 * Driver's acceptance of an auto-assigned delivery, keyed by the listen id and the assignment id,
 * with an optional location that can still be set after construction; unknown JSON properties are
 * ignored.
 */
package com.tormerex.app.data.dto.autoassign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.data.dto.delivery.SetLocationRequestDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class AADriverAcceptDTO(
    val driverListenId: String = "",
    val driverAssignDeliveryId: String = "",
    val startImmediately: Boolean = false,
    var location: SetLocationRequestDTO? = null
)
