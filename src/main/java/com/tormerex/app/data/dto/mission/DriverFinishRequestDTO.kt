/*
 * Jackson request body carrying one optional note, with unknown JSON fields ignored.
 */
package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverFinishRequestDTO(
    val note: String? = null,
)
