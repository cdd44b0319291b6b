/*
 * Holds a user's profile as read from JSON: name, images, mobile, credit, role and status flags,
 * and a workspace id.
 */
package com.tormerex.app.data.dto.profile

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are ignored rather than failing. Every parameter has a default, so the
 * class can be built with no arguments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ProfileDTO(
    val name: String? = null,
    val imageUrl: String? = null,
    val active: Boolean = false,
    val mobile: String? = null,
    val credit: Long = 0,
    val roleDriver: Boolean = false,
    val roleOffice: Boolean = false,
    val roleStore: Boolean = false,
    val backgroundImageUrl: String? = null,
    val driverWorkingActive: Boolean = false,
    val showCustomPage: String? = null,
    val workspaceId: String? = null
)
