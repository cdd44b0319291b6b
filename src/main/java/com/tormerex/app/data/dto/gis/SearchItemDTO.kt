/*
 * Holds one search result read from JSON; missing keys fall back to empty strings and a null
 * location.
 */
package com.tormerex.app.data.dto.gis

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SearchItemDTO(
    val title: String = "",
    val address: String = "",
    val neighbourhood: String = "",
    val region: String = "",
    val type: String = "",
    val category: String = "",
    val location: SearchItemLocationDTO? = null
)
