/*
 * Holds one page of Delivery2DTO rows together with its pagination data, both optional.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Delivery2ListDTO(
    val rows: List<Delivery2DTO>? = null,
    val pagination: PaginationDTO? = null,
)
