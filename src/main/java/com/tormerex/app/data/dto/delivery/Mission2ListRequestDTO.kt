/*
 * Asks for mission lists by delivery type and page. The three list flags are independent and
 * default to false, and the page index and size default to 0.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Mission2ListRequestDTO(
    var deliveryType: String? = null,
    var newList: Boolean = false,
    var runningList: Boolean = false,
    var archiveList: Boolean = false,
    var pageIndex: Int = 0,
    var pageSize: Int = 0
)
