/*
 * Pairs a nullable user id with an active flag that stays false unless set.
 */
package com.tormerex.app.data.dto.office

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class MyTransporterSetStatusRequestDTO(
    val active: Boolean = false,
    val userId: String? = null
)
