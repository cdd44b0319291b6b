/*
 * Holds one person's profile, driver status, mission counts, location and role as a plain data
 * carrier for JSON mapping, with every field optional.
 */
package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped rather than failing deserialization, and since every
 * parameter has a default, absent keys become null, false or 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PersonDTO(
    val id: String? = null,
    val name: String? = null,
    val imageUrl: String? = null,
    val mobile: String? = null,
    val driverCode: String? = null,
    val driverCustomCode: String? = null,
    val driverReady: Boolean = false,
    val driverNetwork: Boolean = false,
    val driverGPS: Boolean = false,
    val missionNotConfirmed: Int = 0,
    val missionRunning: Int = 0,
    val code: String? = null,
    val extra: Any? = null,
    val driverActive: Boolean = false,
    val transpoerterActive: Boolean = false,
    val location: LocationDTO? = null,
    val chatMessageCount: Int = 0,
    val rowIndex: Int = 0,
    val role: PairDTO? = null,
    val active: Boolean = false,
    val enableOperatorPassword: Boolean = false,
    val operatorPassword: String? = null,
    val workspaceId: String? = null
) {
}
