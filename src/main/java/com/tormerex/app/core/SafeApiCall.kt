package com.tormerex.app.core

import com.tormerex.app.core.dto.ApiResult
import kotlinx.coroutines.CancellationException
import retrofit2.Response

/**
 * Runs one API call: a successful body is returned as is; an HTTP error becomes a failed
 * ApiResult whose code is the HTTP status; a network error becomes a failed ApiResult with
 * its message.
 */
suspend fun <T> safeApiCall(block: suspend () -> Response<ApiResult<T>>): ApiResult<T> {
    return try {
        val response = block()
        val body = response.body()
        if (response.isSuccessful && body != null) body
        else ApiResult(msg = response.message().ifBlank { "HTTP ${response.code()}" }, r = 0, code = response.code())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult(msg = e.message ?: e.toString(), r = 0)
    }
}
