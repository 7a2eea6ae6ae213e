// Stand-in for the ZM game server (the maker's server is not part of this build): a small HTTP
// server on this machine that answers the paths the app calls from what it receives, and keeps
// each request it got. Point the app at it with the system property zm.host.
package zm.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

class ZmStandInServer {
    data class Received(val path: String, val headers: Map<String, String>, val body: String)

    val received: MutableList<Received> = Collections.synchronizedList(mutableListOf())
    private val ids = HashMap<String, Int>()
    private val tokens = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Starts on a free port of the loopback address; gives the base URL. */
    fun start(): String {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val headers = exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() }
        val path = exchange.requestURI.path
        received.add(Received(path, headers, body))
        val answer = JsonObject().apply { addProperty("errorCode", 0); addProperty("errorMessage", "") }
        when {
            path == "/common/login/temp" -> {
                val udi = headers["udi"].orEmpty()
                if (udi.isEmpty()) {
                    answer.addProperty("errorCode", 1)
                    answer.addProperty("errorMessage", "udi missing")
                } else {
                    answer.addProperty("id", synchronized(ids) { ids.getOrPut(udi) { 1000 + ids.size } })
                    exchange.responseHeaders.add("Authorization", "token-${tokens.incrementAndGet()}")
                }
            }
            path == "/common/refresh" -> exchange.responseHeaders.add("Authorization", "token-${tokens.incrementAndGet()}")
            path == "/common/get/delay" -> { answer.addProperty("delay", 3); answer.addProperty("period", 1200) }
            path == "/app/list" -> answer.add("data", Gson().toJsonTree(emptyList<Any>()))
            path.endsWith("/action/register") -> {
                val form = body.split("&").filter { it.contains("=") }
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                val registered = form["udi"].orEmpty().isNotEmpty()
                answer.addProperty("code", if (registered) 0 else 1)
                answer.addProperty("msg", if (registered) "registered" else "udi missing")
            }
            path == "/event/request" -> {
                val event = Gson().fromJson(body, JsonObject::class.java)
                answer.add("extra", JsonObject().apply {
                    addProperty("event_action", event["action"]?.asString.orEmpty())
                    addProperty("event_value", event["value"]?.asString.orEmpty())
                })
            }
            path == "/event/upload" -> {}
            else -> {
                exchange.sendResponseHeaders(404, -1)
                return
            }
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
