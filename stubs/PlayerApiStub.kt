/*
 * Stand-in for the servers the player talks to (the player API, the prayer times API and the
 * connectivity probe): a small HTTP server on 127.0.0.1, started in-process by the run and by the
 * tests. It is not the real server. It reads stubs/screens.json on each request; "{base}" in it
 * stands for this server's address. Prayer times are computed with the adhan package.
 */
package com.ralvovia.player.stub

import com.batoulapps.adhan.CalculationMethod
import com.batoulapps.adhan.Coordinates
import com.batoulapps.adhan.PrayerTimes
import com.batoulapps.adhan.data.DateComponents
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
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
    private val contentTypes = mapOf("mp4" to "video/mp4", "png" to "image/png", "wav" to "audio/wav", "html" to "text/html; charset=utf-8")
    /** aladhan's method numbers, of those the adhan package has. */
    private val methods = mapOf(1 to CalculationMethod.KARACHI, 2 to CalculationMethod.NORTH_AMERICA, 3 to CalculationMethod.MUSLIM_WORLD_LEAGUE,
        4 to CalculationMethod.UMM_AL_QURA, 5 to CalculationMethod.EGYPTIAN, 9 to CalculationMethod.KUWAIT, 10 to CalculationMethod.QATAR)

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
        System.setProperty("noor.prayer.api", url)
        return this
    }

    override fun close() = server.stop(0)

    private fun dataFile(): JsonObject = JsonParser.parseString(File(dir, "screens.json").readText().replace("{base}", url)).asJsonObject

    private fun screens(): JsonObject = dataFile().getAsJsonObject("screens")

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
            path == "/v1/timingsByCity" -> {
                val q = query(exchange)
                val city = dataFile().getAsJsonObject("cities").getAsJsonObject("${q["city"]}, ${q["country"]}")
                // A method number missing from this map gets 400 here, whereas aladhan accepts
                // further method numbers; a city must also be listed in screens.json.
                val method = methods[q["method"]?.toIntOrNull()]
                if (city == null || method == null) return reply(exchange, 400, "{\"code\":400,\"status\":\"Bad Request\",\"data\":\"Unknown city or method\"}")
                val zone = TimeZone.getTimeZone(city.get("timezone").asString)
                val format = SimpleDateFormat("HH:mm").apply { timeZone = zone }
                val day = SimpleDateFormat("yyyy-M-d").apply { timeZone = zone }.format(Date()).split('-').map { it.toInt() }
                val times = PrayerTimes(Coordinates(city.get("lat").asDouble, city.get("lng").asDouble),
                    DateComponents(day[0], day[1], day[2]), method.parameters)
                val timings = JsonObject()
                listOf("Fajr" to times.fajr, "Sunrise" to times.sunrise, "Dhuhr" to times.dhuhr, "Asr" to times.asr,
                    "Maghrib" to times.maghrib, "Isha" to times.isha).forEach { (name, time) -> timings.addProperty(name, format.format(time)) }
                // data holds only these six timings; aladhan's data also carries date and meta
                // objects, and its timings have further entries such as Imsak and Midnight.
                val data = JsonObject().apply { add("timings", timings) }
                reply(exchange, 200, JsonObject().apply { addProperty("code", 200); addProperty("status", "OK"); add("data", data) }.toString())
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
