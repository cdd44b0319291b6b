/*
 * Carries driver assignment, acceptance, immediate-start and auto-assign choices plus an optional
 * location; Jackson ignores unknown JSON fields.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Only location is mutable; the flags default to false and every id to null when not given.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ConfirmDelivery2RequestDTO (
    val assignDriverId: String? = null,
    val accept: Boolean = false,
    val startImmediately: Boolean = false,
    var location: SetLocationRequestDTO? = null,
    val autoAssign:  Boolean = false,
    val autoAssignTransporterDriverId: String? = null,
    val autoAssignDeliveryId: String? = null,
    val autoAssignTransporterId: String? = null
)
