package com.tormerex.app.data

import androidx.test.core.app.ApplicationProvider
import com.tormerex.app.data.dto.login.LoginRequestDTO
import com.tormerex.app.data.repository.LoginRepository
import com.tormerex.app.data.repository.ProfileRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.network.WebSocketManager
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The data and network layer as the app joins it (RetrofitClient, AuthInterceptor, safeApiCall). */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    companion object {
        val server = MockWebServer()

        @BeforeClass @JvmStatic fun startServer() {
            server.start()
            System.setProperty("app.server", server.url("/").toString())
        }

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    private val tokenStore = TokenStore(ApplicationProvider.getApplicationContext())

    @Test fun loginSendsTheDeclaredJsonWithTheTokenHeaderAndReadsTheResult() = runBlocking {
        tokenStore.saveToken("tk-1")
        server.enqueue(MockResponse().setBody("""{"r":1,"msg":"sent","data":{"id":"L7","time":90}}"""))

        val result = LoginRepository().login(LoginRequestDTO(mobile = "09120000001", type = "driver", code = ""))

        val request = server.takeRequest()
        assertEquals("/api/app/account/login", request.path)
        assertEquals("tk-1", request.getHeader("token"))
        val body = request.body.readUtf8()
        assertTrue(body, body.contains("\"mobile\":\"09120000001\"") && body.contains("\"fromApp\":true"))
        assertTrue(result.isOk())
        assertEquals("L7", result.data?.id)
        assertEquals(90, result.data?.time)
    }

    @Test fun httpErrorsAndNetworkErrorsBecomeFailedResults() = runBlocking {
        tokenStore.clearToken()
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"r":0,"code":401,"msg":"no token"}"""))
        val unauthorized = ProfileRepository().profile()
        assertEquals(null, server.takeRequest().getHeader("token"))
        assertFalse(unauthorized.isOk())
        assertEquals(401, unauthorized.code)

        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        val down = ProfileRepository().profile()
        assertFalse(down.isOk())
        assertTrue(down.msg!!.isNotBlank())
        assertEquals(null, down.code)
    }

    @Test fun channelsAreSubscribedOnceAndUnsubscribedWhenTheLastHolderLeaves() {
        val frames = LinkedBlockingQueue<String>()
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { frames.add("open") }
            override fun onMessage(webSocket: WebSocket, text: String) { frames.add(text.replace(" ", "")) }
        }))
        tokenStore.saveToken("tk-ws")

        WebSocketManager.subscribe("driver-mission")
        assertTrue(WebSocketManager.connect(tokenStore))
        assertEquals("open", frames.poll(5, TimeUnit.SECONDS))
        assertEquals("""{"action":"subscribe","channel":"driver-mission"}""", frames.poll(5, TimeUnit.SECONDS))
        assertTrue(server.takeRequest().path!!.endsWith("/notif?token=tk-ws"))

        WebSocketManager.subscribe("driver-mission")
        WebSocketManager.unsubscribe("driver-mission")
        WebSocketManager.unsubscribe("driver-mission")
        assertEquals("""{"action":"unsubscribe","channel":"driver-mission"}""", frames.poll(5, TimeUnit.SECONDS))
        assertTrue(ShareEvents.statusFlow.value.websocketConnected)
        WebSocketManager.close()
    }
}
