/*
 * Carries mobile, type and code, all required; fromApp defaults to true and appType to null, and
 * both can be changed after construction.
 */
package com.tormerex.app.data.dto.login

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class LoginRequestDTO(
    val mobile: String,
    val type: String,
    val code: String,
    var fromApp: Boolean = true,
    var appType: String? = null
)
