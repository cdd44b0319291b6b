package com.tormerex.app.data.dto.wallet

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * DTO dùng để gửi yêu cầu tạo giao dịch nạp tiền (Wallet Charge).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ChargeRequestDTO(
    /**
     * Số tiền cần nạp.
     */
    val price: Long = 0L
)
