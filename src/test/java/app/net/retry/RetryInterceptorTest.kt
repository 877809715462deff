/*
 * Checks RetryInterceptor(1) against a MockWebServer queue that is consumed in order across calls,
 * so each get starts where the previous one stopped.
 */
package app.net.retry

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test

class RetryInterceptorTest {
    @get:Rule
    val server = MockWebServer()
    val client = OkHttpClient.Builder().addInterceptor(RetryInterceptor(1)).build()

    fun get() = client.newCall(Request.Builder().url(server.url("/")).build()).execute().body!!.string()

    @Test
    fun retriesUnsuccessfulAnswers() {
        // Bodies echo status codes; 503 then 200 should return 200, while 503 then 500 returns 500
        // once the retry is spent.
        listOf(503, 200, 503, 500).forEach { server.enqueue(MockResponse().setResponseCode(it).setBody("$it")) }
        assertEquals("200", get())
        assertEquals("500", get())
    }

    @Test
    fun retriesThrownFailures() {
        val cut = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        // The dropped connections should make the first get throw, and the next get should reach
        // the queued ok.
        listOf(cut, cut, cut, MockResponse().setBody("ok")).forEach(server::enqueue)
        assertThrows(IOException::class.java) { get() }
        assertEquals("ok", get())
    }
}
