/*
 * Holds an optional token, null when the response carries none.
 */
package com.tormerex.app.data.dto.login

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ConfirmResponseDTO(
    val token: String? = null
)
