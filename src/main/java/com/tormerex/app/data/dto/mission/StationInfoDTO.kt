package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.LocationDTO

/**
 * StationInfoDTO
 * - Backend trả về thông tin trạm
 * - Các thuộc tính chính:
 *      + drivers: Tài xế
 *      + totalDrivers: Tổng số tài xế
 *      + expanded: Mở rộng
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StationInfoDTO(
    val id: String? = null,
    val code: String? = null,
    val name: String? = null,
    val address: String? = null,
    val radiusMeter: Int = 0,
    val colorSet: String? = null,
    val location: LocationDTO? = null,
    val orderIndex: Int = 0,
    val checkRadiusMeter: Boolean = false,
    val drivers: List<StationInfoDriverDTO>? = null,
    val totalDrivers: Int = 0,
    val driversDetail: List<String>? = null,

    // Trạng thái mở rộng, có thể thay đổi sau khi tạo
    var expanded: Boolean? = false
)
