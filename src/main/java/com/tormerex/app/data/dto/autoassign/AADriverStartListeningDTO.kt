/*
 * Holds a driver's listen id and currentAssignIndex, which default to null and 0; unknown JSON
 * properties are ignored.
 */
package com.tormerex.app.data.dto.autoassign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AADriverStartListeningDTO(
    val driverListenId: String? = null,
    val currentAssignIndex: Int = 0
)
