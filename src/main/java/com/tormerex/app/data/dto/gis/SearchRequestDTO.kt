/*
 * Carries a search term plus lat and lng, each defaulting to empty or 0.0.
 */
package com.tormerex.app.data.dto.gis

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SearchRequestDTO(
    val term: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0
)
