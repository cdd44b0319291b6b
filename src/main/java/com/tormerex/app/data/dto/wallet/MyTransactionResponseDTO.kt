package com.tormerex.app.data.dto.wallet

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.tormerex.app.data.dto.delivery.PaginationDTO

/**
 * DTO dùng để nhận kết quả trả về kèm thông tin phân trang.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MyTransactionResponseDTO(
    /**
     * Tổng số bản ghi.
     */
    val totalRows: Int = 0,

    /**
     * Số trang hiện tại.
     */
    val pageIndex: Int = 0,

    /**
     * Số bản ghi trên trang hiện tại.
     */
    val pageSize: Int = 0,

    /**
     * Danh sách các giao dịch.
     */
    val rows: List<TransactionInfoDTO>? = emptyList(),

    /**
     * Thông tin phân trang.
     */
    val pagination: PaginationDTO? = null
)
