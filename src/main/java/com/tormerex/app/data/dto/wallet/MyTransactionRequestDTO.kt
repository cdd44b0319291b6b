package com.tormerex.app.data.dto.wallet

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * DTO dùng để gửi yêu cầu lấy danh sách giao dịch theo trang.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MyTransactionRequestDTO(
    /**
     * Chỉ số trang cần lấy.
     */
    val pageIndex: Int,

    /**
     * Số lượng bản ghi trên một trang.
     */
    val pageSize: Int
)
