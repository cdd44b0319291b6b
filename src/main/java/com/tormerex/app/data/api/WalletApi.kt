/*
 * Declares wallet calls that list billing transactions with MyTransactionRequestDTO and request a
 * charge with ChargeRequestDTO, each a suspend POST returning a Response wrapping ApiResult.
 */
package com.tormerex.app.data.api

import com.tormerex.app.core.dto.ApiResult
import com.tormerex.app.data.dto.wallet.ChargeRequestDTO
import com.tormerex.app.data.dto.wallet.ChargeRequestResultDTO
import com.tormerex.app.data.dto.wallet.MyTransactionRequestDTO
import com.tormerex.app.data.dto.wallet.MyTransactionResponseDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface WalletApi {

    @POST("api/app/wallet/billing/transactions")
    suspend fun transactionList(
        @Body request: MyTransactionRequestDTO
    ): Response<ApiResult<MyTransactionResponseDTO>>

    /**
     * Decodes a ChargeRequestResultDTO; a non-2xx reply shows up as an unsuccessful Response, not
     * an exception.
     */
    @POST("api/app/wallet/charge/request")
    suspend fun chargeRequest(
        @Body request: ChargeRequestDTO
    ): Response<ApiResult<ChargeRequestResultDTO>>

}
