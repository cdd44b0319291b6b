package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * StationInfoDriverDTO
 * - Backend trả về thông tin tài xế tại trạm
 * - Các thuộc tính chính:
 *      + driverId: ID tài xế
 *      + timeSec: Thời gian (giây)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StationInfoDriverDTO(
    val driverId: String? = null,
    val timeSec: Long = 0,
    val orderIndex: Int = 0,
    val driverCode: String? = null,
    val arriveTime: String? = null
)
