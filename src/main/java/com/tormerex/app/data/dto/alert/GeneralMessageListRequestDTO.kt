/*
 * Names a target and a page by index and size; both numbers default to 0.
 */
package com.tormerex.app.data.dto.alert

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeneralMessageListRequestDTO(
    val target: String? = null,
    val pageIndex: Int = 0,
    val pageSize: Int = 0
)
