/*
 * Holds only a nullable id, declared var so it can be reassigned after parsing.
 */
package com.tormerex.app.data.dto.office

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class MyTransporterSetStatusResponseDTO(
    var id: String? = null
)
