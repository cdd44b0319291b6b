/*
 * Search reply holding a count and a SearchItemDTO list; absent keys give 0 and an empty list.
 */
package com.tormerex.app.data.dto.gis

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SearchResponseDTO(
    val count: Int = 0,
    val items: List<SearchItemDTO> = emptyList()
)
