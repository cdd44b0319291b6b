/*
 * Holds a list of message rows plus pagination details, both defaulting to null; unknown JSON
 * properties are ignored.
 */
package com.tormerex.app.data.dto.alert

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.data.dto.delivery.PaginationDTO

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeneralMessageListDTO(
    val rows: List<GeneralMessageDTO>? = null,
    val pagination: PaginationDTO? = null,
)
