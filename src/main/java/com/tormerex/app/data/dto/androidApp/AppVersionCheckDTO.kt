/*
 * Request body naming an app and its current version, with an optional appType; unknown JSON
 * properties are skipped when Jackson reads it.
 */
package com.tormerex.app.data.dto.androidApp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AppVersionCheckDTO(
    val appName: String,
    val currentVersion: String,
    val currentVersionId: Int,
    var appType: String? = null
)
