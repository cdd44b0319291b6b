/*
 * Builds one lazily created Retrofit for the app's API. init stores the application context. The
 * first read of instance builds an OkHttp client with a per-host cookie jar, the token interceptor
 * and fixed timeouts, plus a Jackson converter. Reading instance before init throws
 * UninitializedPropertyAccessException, because building the client reads the lateinit appContext.
 */
package com.tormerex.app.config

import android.content.Context
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.interceptor.AuthInterceptor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * One Retrofit on AppConfig.BASE_URL; its client sends the stored token (AuthInterceptor).
 * init(context) is called once at start by the Application.
 */
object RetrofitClient {
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    val instance: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .cookieJar(SimpleCookieJar())
            .addInterceptor(AuthInterceptor(TokenStore(appContext)))
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        // Unknown JSON fields are skipped, so responses carrying extra fields still parse.
        val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        Retrofit.Builder()
            .baseUrl(AppConfig.BASE_URL)
            .client(client)
            .addConverterFactory(JacksonConverterFactory.create(mapper))
            .build()
    }

    /**
     * Renamed on the JVM because the instance property's getter already has the signature
     * getInstance().
     */
    @JvmName("retrofit")
    fun getInstance(): Retrofit = instance

    /** Keeps the cookies the server sets, per host, for the life of the process. */
    class SimpleCookieJar : CookieJar {
        private val store = mutableMapOf<String, List<Cookie>>()

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // Each response replaces the host's whole cookie list rather than merging with it.
            store[url.host] = cookies
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> = store[url.host] ?: emptyList()
    }
}
