/*
 * Holds an optional id and time, each null when the reply omits it.
 */
package com.tormerex.app.data.dto.login

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class LoginResponseDTO(
    val id: String? = null,
    val time: Int? = null
)
