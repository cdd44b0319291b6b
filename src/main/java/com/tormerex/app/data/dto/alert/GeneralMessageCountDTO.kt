/*
 * Pairs a message count with an optional list of dialog messages; unknown JSON properties are
 * ignored.
 */
package com.tormerex.app.data.dto.alert

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeneralMessageCountDTO(
    val count: Int = 0,
    val dialogMessages: List<GeneralMessageDTO>? = null,
)
