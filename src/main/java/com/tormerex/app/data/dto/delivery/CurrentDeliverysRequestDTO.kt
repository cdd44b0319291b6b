/*
 * Flags for the running and archived lists plus page size and index, defaulting to false and zero.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class CurrentDeliverysRequestDTO(
    var runningList: Boolean = false,
    var archiveList: Boolean = false,
    var pageSize: Int=0,
    var pageIndex: Int=0
)
