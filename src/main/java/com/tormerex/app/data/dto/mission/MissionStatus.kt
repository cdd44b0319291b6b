package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * MissionStatus
 * - Backend trả về trạng thái chạy của hệ thống
 * - Các thuộc tính chính:
 *      + isActive: Có đang chạy không
 *      + startTime: Thời gian bắt đầu
 *      + elapsedTime: Thời gian đã chạy
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MissionStatus(
    val isActive: Boolean,
    val startTime: String?,
    val elapsedTime: String?,
    val transporterId: String?,
)
