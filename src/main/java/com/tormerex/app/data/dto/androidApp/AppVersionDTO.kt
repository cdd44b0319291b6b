/*
 * Version-check reply giving the new and current version strings, whether the current version is
 * still valid, and where to fetch the new build; unknown JSON properties are ignored.
 */
package com.tormerex.app.data.dto.androidApp

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AppVersionDTO(
    val newVersion: String? = "",
    val currentVersion: String? = "",
    val currentVersionValid: Boolean = false,
    val newVersionUrl: String? = "",
    val appName: String? = null,
    val apkName: String? = null,
    val showDownloadWebPage: Boolean = false
)
