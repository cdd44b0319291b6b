/*
 * Pairs an id with a code; neither field has a default value.
 */
package com.tormerex.app.data.dto.login

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ConfirmRequestDTO(
    val id: String,
    val code: String
)
