package com.tormerex.app.data.dto.mission

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.core.dto.PersonDTO

/**
 * DriverStatusResponseDTO
 * - Backend trả về thông tin về trạng thái của tài xế
 * - Các thuộc tính chính:
 *      + running: Có đang chạy không
 *      + transporter: Tài xế
 *      + totalTime: Tổng thời gian chạy
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverStatusResponseDTO(
    val running: Boolean = false,
    val transporter: PersonDTO? = null,
    val totalTime: String? = null,
    val currentWorkingId: String? = null,
) {
}
