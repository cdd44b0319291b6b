/*
 * Adds the stored token as a "token" header to every outgoing OkHttp request, and passes the
 * request through unchanged when no token or a blank one is stored.
 */
package com.tormerex.app.interceptor

import com.tormerex.app.datastore.TokenStore
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val tokenStore: TokenStore) : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {
        // runBlocking makes the OkHttp calling thread wait until the token has been read.
        val token = runBlocking {
            tokenStore.getToken()
        }
        val request =
            if (token != null && token.isNotBlank())
                chain.request().newBuilder()
                    .addHeader("token", token)
                    .build()
            else chain.request()

        return chain.proceed(request)
    }
}
