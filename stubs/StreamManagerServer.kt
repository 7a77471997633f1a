/*
 * Stand-in for the stream manager server, which is not part of this project. It grants a new
 * session id to a request that carries a token, and refuses with a media class error more open
 * sessions of one media class per account than the limit given at its start.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONObject

class StreamManagerServer(private val limit: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val openSessions = HashMap<String, Int>()

    /** The sessions URL, on a free loopback port. */
    val url get() = "http://${server.address.hostString}:${server.address.port}/sessions"

    init {
        server.createContext("/sessions", ::handle)
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.substringAfter("Bearer", "")?.trim()
        val mediaClass = JSONObject(exchange.requestBody.reader().readText()).optString("media_class")
        val key = "$token/$mediaClass"
        val open = openSessions[key] ?: 0
        val (status, answer) = when {
            token.isNullOrEmpty() -> 401 to JSONObject().put("error", "unauthorized").put("message", "No token")
            open >= limit -> 409 to JSONObject().put("error", "media_class")
                .put("message", "Too many open $mediaClass sessions")
            else -> {
                openSessions[key] = open + 1
                200 to JSONObject().put("session_id", UUID.randomUUID().toString())
            }
        }
        val bytes = answer.toString().toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
