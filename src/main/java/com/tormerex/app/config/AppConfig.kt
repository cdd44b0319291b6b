package com.tormerex.app.config

import com.tormerex.app.BuildConfig

/**
 * Server addresses and app type from BuildConfig. The system property "app.server"
 * (e.g. http://127.0.0.1:8080) points both the API and the WebSocket at another server.
 */
object AppConfig {
    private val SERVER: String? = System.getProperty("app.server")?.trimEnd('/')

    val APP_TYPE: String = BuildConfig.APP_TYPE
    val BASE_URL: String = (SERVER ?: BuildConfig.BASE_URL) + "/"
    val WS_URL: String = SERVER?.replaceFirst("http", "ws")?.plus("/notif") ?: BuildConfig.WS_URL
}
