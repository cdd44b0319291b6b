package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * StationListDTO
 * - Backend trả về danh sách các trạm
 * - Các thuộc tính chính:
 *      + rows: Danh sách trạm
 *      + lastActionId: ID hành động cuối
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StationListDTO(
    val rows: List<StationInfoDTO>? = null,
    val lastActionId: Int = 0
)
