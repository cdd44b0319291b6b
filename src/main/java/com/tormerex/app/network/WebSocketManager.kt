/*
 * Keeps one app-wide WebSocket: connect opens it with the token in the URL, each text frame goes
 * out on messages, and a failure or close not started by close() retries after 5 seconds. Channels
 * are reference-counted, so a subscribe frame goes out only when a channel's count goes from 0 to
 * 1. Every channel is resent each time the socket opens. A ping loop sends an app-level ping after
 * 8 seconds without any send. The flags isInit, isConnected and isManualClose gate connecting,
 * sending and retrying, and close() wipes the token and subscriptions.
 */
package com.tormerex.app.network

import android.util.Log
import com.tormerex.app.config.AppConfig
import com.tormerex.app.config.RetrofitClient
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.ShareEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object WebSocketManager {
    private var webSocket: WebSocket? = null
    /**
     * Set true only in onOpen; send, subscribe and unsubscribe put nothing on the wire while it is
     * false.
     */
    private var isConnected = false
    /**
     * Blocks a second connect while a socket is pending or open; failure, close, close() and
     * scheduleReconnect clear it.
     */
    private var isInit = false
    /**
     * Set by close() so the listener's onFailure and onClosed do not schedule a retry.
     */
    private var isManualClose = false
    /**
     * Cached after the first lookup, so retries can call connect(null).
     */
    private var token: String? = null
    // Counts connect() calls, so the callbacks of a socket that a newer one replaced can tell.
    @Volatile private var generation = 0
    /**
     * Maps each channel to the number of subscribe calls not yet matched by unsubscribe.
     */
    private val subscriptions = ConcurrentHashMap<String, Int>()
    private var retryJob: Job? = null
    private val reconnectDelay = 5000L // 5 seconds
    /**
     * The spare buffer lets the listener emit without suspending. With no collector the text is
     * dropped, and once 100 messages wait on a slow collector, tryEmit fails and the text is lost.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 100)
    val messages: SharedFlow<String> = _messages
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Every outgoing frame updates this, so the ping loop stays quiet while other traffic flows.
     */
    private var lastSentTime: Long = System.currentTimeMillis()
    private var pingJob: Job? = null
    private const val PING_INTERVAL_MS = 8_000L // 8 seconds


    /**
     * Returns false when no token can be found or a socket is already pending or open. Returns
     * true once a new socket has been requested.
     */
    fun connect(tokenStore: TokenStore?) : Boolean {
        // A null store works only when a token is already cached, as on the retries from
        // scheduleReconnect.
        if (tokenStore == null && token == null)
            return false
        if (token == null)
            token = tokenStore?.getToken()
        Log.i("WebSocketManager-->", "connect")

        if (token == null)
            return false

        if (isInit)
            return false
        isInit = true

        val jar = RetrofitClient.SimpleCookieJar()

        val client = OkHttpClient.Builder()
            .cookieJar(jar)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS) // keep alive
            .writeTimeout(0, TimeUnit.MILLISECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build()

        isManualClose = false
        val request = Request.Builder().url(AppConfig.WS_URL+"?token="+token).build()
        isConnected = false
        // Each listener keeps its own number, so a later connect makes the older socket's failure
        // and close callbacks return early.
        val socketGeneration = ++generation
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Log.i("WebSocketManager-->", "onOpen")
                isConnected = true
                // Resubscribe to all
                for (channel in subscriptions.keys) {
                    sendSubscribe(channel)
                }
                retryJob?.cancel()
                startPingLoop()
                ShareEvents.setWebSocketState(true)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                Log.i("WebSocketManager-->", "onMessage")
                Log.i("WebSocketManager-->", text)
                _messages.tryEmit(text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.i("WebSocketManager-->", "onFailure")
                Log.i("WebSocketManager-->", response?.message ?: "")
                // A socket that a later connect() replaced speaks no more for the connection.
                if (socketGeneration != generation) return
                isInit = false
                isConnected = false
                if (!isManualClose)
                    scheduleReconnect()
                ShareEvents.setWebSocketState(false)
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                println("🟡 Closing: $code - $reason")
                // Answers the server's close frame, after which onClosed runs.
                webSocket.close(code, reason)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                Log.i("WebSocketManager-->", "onClosed")
                Log.i("WebSocketManager-->", reason)
                if (socketGeneration != generation) return
                isInit = false
                isConnected = false
                if (!isManualClose)
                    scheduleReconnect()
                ShareEvents.setWebSocketState(false)
            }

        })
        return true
    }

    /**
     * Cancels any earlier retry so only one is pending. If the retried connect fails again, the
     * listener schedules another try, giving one attempt every 5 seconds. A connect that returns
     * false schedules nothing.
     */
    private fun scheduleReconnect() {

        retryJob?.cancel()
        isInit = false
        retryJob = scope.launch {
            delay(reconnectDelay)
            println("🔁 Retrying WebSocket connection...")
            connect(null)
        }
    }

    fun subscribe(channel: String) {
        Log.i("WebSocketManager-->", "subscribe : $channel")
        val count = subscriptions[channel] ?: 0
        subscriptions[channel] = count + 1
        // Example: the first subscribe("x") raises the count from 0 to 1 and sends a frame, and a
        // second one raises it to 2 and sends nothing.
        if (isConnected && count + 1 == 1) {
            sendSubscribe(channel)
        }
    }

    fun unsubscribe(channel: String) {
        val count = subscriptions[channel] ?: 0
        // Example: a count of 2 becomes 1 and nothing is sent, while a count of 1 removes the
        // channel and sends an unsubscribe frame. An unknown channel also lands here.
        if (count - 1 <= 0) {
            subscriptions.remove(channel)
            if (isConnected) {
                val json = """{ "action": "unsubscribe", "channel": "$channel" }"""
                webSocket?.send(json)
                lastSentTime = System.currentTimeMillis()
            }
        } else {
            subscriptions[channel] = count - 1
        }
    }

    private fun sendSubscribe(channel: String) {
            val json = """{ "action": "subscribe", "channel": "$channel" }"""
        Log.i("WebSocketManager-->", "sendSubscribe : $json")
        webSocket?.send(json)
        lastSentTime = System.currentTimeMillis()
    }

    /**
     * While disconnected the message is logged and discarded, not queued.
     */
    fun send(message: String) {
        if (isConnected) {
            webSocket?.send(message)
            lastSentTime = System.currentTimeMillis()
        } else {
            println("⚠️ Cannot send, not connected")
        }
    }

    fun close() {
        // Set before the socket closes so the close callbacks that follow skip the retry.
        isManualClose = true
        retryJob?.cancel()
        isInit = false
        webSocket?.close(1000, "Closed by user")
        isConnected = false
        ShareEvents.setWebSocketState(false)
        // After the cache is cleared, the next connect needs a TokenStore again.
        subscriptions.clear()
        token = null
        pingJob?.cancel()

    }

    // ✅ 啟動 ping 輪詢
    private fun startPingLoop() {
        pingJob?.cancel()
        pingJob = scope.launch {
            while (this.isActive) {
                if ((System.currentTimeMillis() - lastSentTime) >= PING_INTERVAL_MS) {
                    webSocket?.send("""{"action":"ping"}""")
                    lastSentTime = System.currentTimeMillis()
                }
                delay(1_000L) // check every second
            }
        }
    }
}
