/*
 * Exposes WalletApi's transaction list and charge request calls as suspend functions, each routed
 * through safeApiCall so callers receive an ApiResult. The API defaults to a Retrofit
 * implementation from the shared client.
 */
package com.tormerex.app.data.repository

import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.core.safeApiCall
import com.tormerex.app.data.api.WalletApi
import com.tormerex.app.data.dto.wallet.ChargeRequestDTO
import com.tormerex.app.data.dto.wallet.ChargeRequestResultDTO
import com.tormerex.app.data.dto.wallet.MyTransactionRequestDTO
import com.tormerex.app.data.dto.wallet.MyTransactionResponseDTO

class WalletRepository(
    private val api: WalletApi = RetrofitClient.getInstance().create(WalletApi::class.java)
) {

    /**
     * Delegates to transactionList with the request unchanged; the repository adds no paging or
     * filtering of its own.
     */
    suspend fun loadTransactionList(
        request: MyTransactionRequestDTO,
    ): ApiResult<MyTransactionResponseDTO> = safeApiCall { api.transactionList(request) }

    suspend fun requestCharge(
        request: ChargeRequestDTO,
    ): ApiResult<ChargeRequestResultDTO> = safeApiCall { api.chargeRequest(request) }
}
