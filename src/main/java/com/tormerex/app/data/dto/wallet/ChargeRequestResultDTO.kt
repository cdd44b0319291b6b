package com.tormerex.app.data.dto.wallet

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * DTO dùng để nhận kết quả sau khi yêu cầu nạp tiền.
 * Chứa đường dẫn (URL) để thực hiện thanh toán.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ChargeRequestResultDTO(
    /**
     * URL thanh toán.
     */
    val url: String? = null
)
