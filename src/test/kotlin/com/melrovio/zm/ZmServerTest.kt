package com.melrovio.zm

import com.melrovio.app.GameSupport.events
import com.melrovio.app.GameSupport.startGame
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selviria.device.Device
import zm.server.ZmStandInServer
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ZmServerTest {
    private val mock = MockWebServer()
    private val standIn = ZmStandInServer()

    @After
    fun tearDown() {
        // zm.host is a process-wide property. Clearing it keeps later tests from pointing at a
        // server that is already shut down.
        System.clearProperty("zm.host")
        mock.shutdown()
        standIn.stop()
    }

    /**
     * This gives lowercase hex with two digits per byte, so byte 0x0a becomes "0a" and an MD5
     * digest becomes 32 characters.
     */
    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * mock.url("/") ends in "/". The host is stored without it, in the same form as
     * standIn.start() returns.
     */
    private fun useMock() = System.setProperty("zm.host", mock.url("/").toString().trimEnd('/'))

    @Test
    fun loginStoresTheIdAndSendsBackTheToken() {
        val activity = startGame()
        System.setProperty("zm.host", standIn.start())
        ZmUid.login()
        val id = ZmUid.getValue()
        // The game gets code 200 with the id as a string, although the server answered errorCode
        // 0.
        assertEquals(listOf("""{"code":200,"value":"$id"}"""), events(activity, "zm:login"))
        val first = standIn.received.single()
        assertEquals(Device.getUDI(), first.headers["udi"])
        assertEquals("android", first.headers["platform"])
        // The first login has no token yet, so it sends no authorization header.
        assertNull(first.headers["authorization"])
        // The second login keeps the id. It sends token-1 from the first answer and ends up
        // holding token-2 from its own answer.
        ZmUid.login()
        assertEquals(id, ZmUid.getValue())
        assertEquals("token-1", standIn.received[1].headers["authorization"])
        assertEquals("token-2", ZmServer.token)
    }

    @Test
    fun requestsCarryTheMd5Sign() {
        startGame()
        useMock()
        mock.enqueue(MockResponse().setBody("""{"errorCode":0,"id":5}"""))
        ZmUid.login()
        val request = mock.takeRequest(5, TimeUnit.SECONDS)!!
        val url = request.requestUrl!!
        val sign = url.queryParameter("sign")
        val base = url.newBuilder().removeAllQueryParameters("sign").build().toString()
        val body = request.body.readByteArray()
        // The sign is the MD5 of two hex digests joined together: the digest of the URL without
        // sign, then the digest of the body. That makes a 64-character input.
        assertEquals(md5((md5(base.toByteArray()) + md5(body)).toByteArray()), sign)
        assertEquals("1.0", request.getHeader("ver"))
        assertEquals("com.zm.game.mhels", request.getHeader("app-id"))
    }

    @Test
    fun loginFailuresKeepTheOldIdAndReportTheirCodes() {
        val activity = startGame()
        ZmUid.setValue("42")
        useMock()
        // Both failures keep the stored id "42". errorCode 7 is reported as "310002", and a
        // refused connection to the shut-down server is reported as "401".
        mock.enqueue(MockResponse().setBody("""{"errorCode":7,"errorMessage":"no"}"""))
        ZmUid.login()
        assertEquals("42", ZmUid.getValue())
        mock.shutdown()
        ZmUid.login()
        assertEquals(listOf("310002", "401"), events(activity, "zm:login"))
        assertEquals("42", ZmUid.getValue())
    }

    @Test
    fun configurationIsStoredInMsAndNotAskedAgainWithinTheInterval() {
        startGame()
        useMock()
        mock.enqueue(MockResponse().setBody("""{"errorCode":0,"delay":3,"period":60}"""))
        var called = 0
        ZmConfiguration.update { called++ }
        // The server sends seconds and they are kept in milliseconds: 3 becomes 3000 and 60
        // becomes 60000.
        assertEquals(3000L, ZmConfiguration.delay)
        assertEquals(60000L, ZmConfiguration.interval)
        assertEquals("/common/get/delay", mock.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!.encodedPath())
        // A second update within the interval makes no request but still calls back, so called
        // reaches 2 while requestCount stays 1.
        ZmConfiguration.update { called++ }
        assertEquals(1, mock.requestCount)
        assertEquals(2, called)
    }

    @Test
    fun configurationErrorKeepsTheDefaults() {
        startGame()
        useMock()
        mock.enqueue(MockResponse().setBody("""{"errorCode":3}"""))
        // A null callback is accepted. An errorCode other than 0 leaves delay at 5000 ms and sets
        // timeout.
        ZmConfiguration.update(null)
        assertEquals(5000L, ZmConfiguration.delay)
        assertTrue(ZmConfiguration.timeout)
    }

    @Test
    fun registerPostsItsForm() {
        startGame()
        System.setProperty("zm.host", standIn.start())
        ZmBack.register()
        val request = standIn.received.single()
        assertEquals("/YOUR_APP_KEY/action/register", request.path)
        assertTrue(request.body.contains("udi=" + Device.getUDI()))
        // The field is sent even when its value is empty.
        assertTrue(request.body.contains("android_id="))
        assertEquals("application/x-www-form-urlencoded", request.headers["content-type"])
    }
}
