/*
 * Carries paging counts for a result set. Unknown JSON keys are ignored, and missing counts stay
 * zero.
 */
package com.tormerex.app.data.dto.delivery

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PaginationDTO(
    var pageIndex: Int = 0,
    var pageSize: Int = 0,
    var pageCount: Int = 0,
    var totalRows: Int = 0
)
