package com.tormerex.app.data.dto.wallet

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * DTO chứa thông tin chi tiết của một giao dịch trong ví.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TransactionInfoDTO(
    /**
     * Số thứ tự trong danh sách.
     */
    val rowIndex: Int = 0,

    /**
     * ID của giao dịch.
     */
    val id: String? = null,

    /**
     * Ngày phát sinh giao dịch.
     */
    val date: String? = null,

    /**
     * Giờ phát sinh giao dịch.
     */
    val time: String? = null,

    /**
     * Tên loại giao dịch.
     */
    val typeName: String? = null,

    /**
     * Chi tiết nội dung giao dịch.
     */
    val detail: String? = null,

    /**
     * Giao dịch thành công hay không.
     */
    val success: Boolean = false,

    /**
     * Số tiền của giao dịch.
     */
    val amount: Long = 0L,

    /**
     * Dấu của giao dịch.
     */
    val sign: Int = 0
)
