/*
 * Describes one message by its row index, id, sender, title, summary, text, time and whether the
 * user must confirm it.
 */
package com.tormerex.app.data.dto.alert

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.PairDTO
import com.tormerex.app.core.dto.TimeDTO

/**
 * Unknown JSON properties are ignored; nullable fields default to null, rowIndex to 0 and
 * userNeedConfirm to false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GeneralMessageDTO(
    val rowIndex: Int = 0,
    val id: String? = null,
    val sender: PairDTO? = null,
    val title: String? = null,
    val summary: String? = null,
    val text: String? = null,
    val time: TimeDTO? = null,
    val userNeedConfirm: Boolean = false,
)
