/*
 * Carries three separate list flags, each false by default; nothing stops several being true at
 * once.
 */
package com.tormerex.app.data.dto.office

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class MyTransportersRequestDTO(
    val activeList: Boolean = false,
    val inactiveList: Boolean = false,
    val newList: Boolean = false
)
