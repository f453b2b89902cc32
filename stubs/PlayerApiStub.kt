/*
 * Stand-in for the servers the player talks to (the player API and the connectivity probe): a small
 * HTTP server on 127.0.0.1, started in-process by the run and by the tests. It is not the real
 * server. It reads stubs/screens.json on each request; "{base}" in it stands for this server's
 * address.
 */
package com.ralvovia.player.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class PlayerApiStub(private val dir: File = File("stubs")) : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    /** The bodies that /api/screen-logs received, oldest first. */
    val screenLogs = CopyOnWriteArrayList<String>()
    /** The data each code was last fetched with, and the device that holds each code. */
    private val fetched = ConcurrentHashMap<String, String>()
    private val holders = ConcurrentHashMap<String, String>()
    private val contentTypes = mapOf("mp4" to "video/mp4", "png" to "image/png", "html" to "text/html; charset=utf-8")

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, e.toString())
            }
        }
        server.start()
    }

    /** Points the app's server settings at this stand-in. */
    fun useForApp(): PlayerApiStub {
        System.setProperty("noor.api", url)
        System.setProperty("noor.ping", "$url/generate_204")
        return this
    }

    override fun close() = server.stop(0)

    private fun screens(): JsonObject =
        JsonParser.parseString(File(dir, "screens.json").readText().replace("{base}", url)).asJsonObject.getAsJsonObject("screens")

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().decodeToString()
        when {
            path == "/api/player-data" -> {
                val code = query(exchange)["code"].orEmpty()
                val data = screens().getAsJsonObject(code)?.get("player_data")?.toString() ?: return reply(exchange, 404, "{}")
                fetched[code] = data
                reply(exchange, 200, data)
            }
            path == "/api/heartbeat" -> {
                val request = JsonParser.parseString(body).asJsonObject
                val code = request.get("code").asString
                val deviceId = request.get("device_id").asString
                val screen = screens().getAsJsonObject(code) ?: return reply(exchange, 404, "{}")
                if (holders.putIfAbsent(code, deviceId).let { it != null && it != deviceId }) return reply(exchange, 409, "{}")
                val answer = JsonObject().apply { addProperty("status", "ok") }
                screen.get("sync_start_at")?.takeUnless { it.isJsonNull }?.let { answer.add("sync_start_at", it) }
                if (fetched[code].let { it != null && it != screen.get("player_data").toString() }) answer.addProperty("force_refresh", true)
                reply(exchange, 200, answer.toString())
            }
            path == "/api/screen-logs" -> {
                screenLogs.add(body)
                reply(exchange, 200, "{}")
            }
            path == "/generate_204" -> reply(exchange, 204, "")
            path.startsWith("/media/") -> {
                val file = File(dir, path.removePrefix("/"))
                if (!file.isFile) return reply(exchange, 404, "")
                exchange.responseHeaders.add("Content-Type", contentTypes[file.extension] ?: "application/octet-stream")
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            }
            else -> reply(exchange, 404, "")
        }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun reply(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (status == 204 || bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
