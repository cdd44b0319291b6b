/*
 * Runs the app's repositories and WebSocketManager against one MockWebServer started for the whole
 * class. The server's URL goes into the app.server system property before any test runs. The
 * dispatcher records the last request for each path, answers login and profile with fixed JSON,
 * upgrades /notif to a WebSocket that queues its sockets and received frames, and drops the
 * connection at once for any other path. Tests then read request headers and bodies from requests,
 * subscription frames from frames, and connection state from ShareEvents.statusFlow.
 */
package com.tormerex.app.data

import org.robolectric.RuntimeEnvironment
import com.tormerex.app.Host
import com.tormerex.app.data.dto.login.LoginRequestDTO
import com.tormerex.app.data.repository.HomeRepository
import com.tormerex.app.data.repository.LoginRepository
import com.tormerex.app.data.repository.ProfileRepository
import com.tormerex.app.datastore.TokenStore
import com.tormerex.app.events.ShareEvents
import com.tormerex.app.network.WebSocketManager
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The data and network layer as the app joins it (RetrofitClient, AuthInterceptor, safeApiCall). */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    companion object {
        val server = MockWebServer()
        /**
         * Keyed by path with the query removed, so a later request to the same path replaces the
         * earlier one and asserts see only the latest.
         */
        val requests = ConcurrentHashMap<String, RecordedRequest>()
        /**
         * Text frames with spaces removed, so asserts can compare against compact JSON whatever
         * spacing the client sends.
         */
        val frames = LinkedBlockingQueue<String>()
        /**
         * Server-side sockets in the order they open, so a test can take one to act on a specific
         * connection or wait for a reconnect.
         */
        val sockets = LinkedBlockingQueue<WebSocket>()

        @BeforeClass @JvmStatic fun startServer() {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests[request.path!!.substringBefore('?')] = request
                    // A path matching none of these cases gets DISCONNECT_AT_START, which the
                    // client sees as a network failure rather than an HTTP status.
                    return when (request.path!!.substringBefore('?')) {
                        "/api/app/account/login" -> MockResponse().setBody("""{"r":1,"msg":"sent","data":{"id":"L7","time":90}}""")
                        "/api/app/profile/info" -> MockResponse().setResponseCode(401).setBody("""{"r":0,"code":401,"msg":"no token"}""")
                        "/notif" -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                            override fun onOpen(webSocket: WebSocket, response: Response) { sockets.add(webSocket) }
                            override fun onMessage(webSocket: WebSocket, text: String) { frames.add(text.replace(" ", "")) }
                            // The close is answered late, as over a slow network.
                            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { Thread.sleep(1_000); webSocket.close(code, null) }
                        })
                        else -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                    }
                }
            }
            server.start()
            // Set after start, because server.url needs the bound port.
            System.setProperty("app.server", server.url("/").toString())
        }

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    private val tokenStore = TokenStore(RuntimeEnvironment.getApplication())

    @Test fun loginSendsTheDeclaredJsonWithTheTokenHeaderAndReadsTheResult() = runBlocking {
        // Saved before the call so that the outgoing request is expected to carry it in the token
        // header.
        tokenStore.saveToken("tk-1")

        val result = LoginRepository().login(LoginRequestDTO(mobile = "09120000001", type = "driver", code = ""))

        val request = requests.getValue("/api/app/account/login")
        assertEquals("tk-1", request.getHeader("token"))
        val body = request.body.readUtf8()
        // The test does not pass fromApp, so this checks a field that the app adds on its own.
        assertTrue(body, body.contains("\"mobile\":\"09120000001\"") && body.contains("\"fromApp\":true"))
        assertTrue(result.isOk())
        assertEquals("L7", result.data?.id)
        assertEquals(90, result.data?.time)
    }

    @Test fun httpErrorsAndNetworkErrorsBecomeFailedResults() = runBlocking {
        // With no token saved, the profile request is expected to go out with no token header at
        // all.
        tokenStore.clearToken()
        val unauthorized = ProfileRepository().profile()
        assertEquals(null, requests.getValue("/api/app/profile/info").getHeader("token"))
        assertFalse(unauthorized.isOk())
        assertEquals(401, unauthorized.code)

        // This call's path matches no case in the dispatcher, so the connection drops. The failed
        // result carries a message but a null code, unlike the 401 above.
        val down = HomeRepository().getSliders()
        assertFalse(down.isOk())
        assertTrue(down.msg!!.isNotBlank())
        assertEquals(null, down.code)
    }

    @Test fun channelsAreSubscribedOnceAndUnsubscribedWhenTheLastHolderLeaves() {
        tokenStore.saveToken("tk-ws")

        // Subscribes before connecting, so the subscribe frame is expected only once the socket
        // opens.
        WebSocketManager.subscribe("driver-mission")
        assertTrue(WebSocketManager.connect(tokenStore))
        assertEquals("""{"action":"subscribe","channel":"driver-mission"}""", frames.poll(5, TimeUnit.SECONDS))
        // The token travels as a query parameter on the socket URL, not as a header.
        assertEquals("/notif?token=tk-ws", requests.getValue("/notif").path)

        // Two holders of one channel: the second subscribe sends no frame, and only the second
        // unsubscribe sends one, so the next frame polled is the unsubscribe.
        WebSocketManager.subscribe("driver-mission")
        WebSocketManager.unsubscribe("driver-mission")
        WebSocketManager.unsubscribe("driver-mission")
        assertEquals("""{"action":"unsubscribe","channel":"driver-mission"}""", frames.poll(5, TimeUnit.SECONDS))
        assertTrue(Host.waitFor(3_000) { ShareEvents.statusFlow.value.websocketConnected })
        WebSocketManager.close()
    }

    /** The shared socket state follows every way a socket ends; a closed socket's late callback leaves its successor alone. */
    @Test fun socketStateFollowsCloseAndFailureAndALateCloseOpensNoSecondSocket() {
        tokenStore.saveToken("tk-ws")
        // Polls for up to 8 s, since the state changes come from socket callbacks on other
        // threads.
        fun connected(state: Boolean) = Host.waitFor(8_000) { ShareEvents.statusFlow.value.websocketConnected == state }
        // Drops sockets left by earlier tests, so each take below returns a connection made in
        // this test.
        sockets.clear()
        assertTrue(WebSocketManager.connect(tokenStore))
        assertTrue(connected(true))
        // A close started by the server, whose reply onClosing above delays by one second.
        sockets.take().close(1001, "server going away")
        assertTrue("server close", connected(false))
        assertTrue(connected(true))                   // the reconnect, 5 s later
        (sockets.take() as RealWebSocket).failWebSocket(IOException("the network drops"), null)
        assertTrue("failure", connected(false))
        // Consumes the socket opened after the failure, so the takes below see only sockets from
        // the connect that follows.
        sockets.take()
        // Logout and login at once: the old socket's close lands after the new connect.
        WebSocketManager.close()
        assertTrue(WebSocketManager.connect(tokenStore))
        sockets.take()
        // No further socket opens within 7 s, longer than the 5 s reconnect delay, so the old
        // socket's late close started no reconnect.
        assertEquals(null, sockets.poll(7, TimeUnit.SECONDS))
        assertTrue(connected(true))
        WebSocketManager.close()
        assertTrue("user close", connected(false))
    }
}
