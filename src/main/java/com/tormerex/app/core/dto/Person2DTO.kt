/*
 * Read-only person details from JSON, each field nullable and defaulting to null; undeclared
 * properties are ignored.
 */
package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Person2DTO(
    val id: String? = null,
    val name: String? = null,
    val mobile: String? = null,
    val imageUrl: String? = null,
    val vehicle: String? = null,
    val pelak: String? = null
) {
}
