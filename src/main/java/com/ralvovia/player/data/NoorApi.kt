/*
 * Wraps the player's HTTP calls to its own backend and to a prayer-time service, and every call
 * shares one OkHttp client and one Gson instance. Each method builds a URL from the API or
 * PRAYER_API property, makes a blocking call and turns the response into a Kotlin value. Failures
 * are caught inside each method: the fetches return null, a failed heartbeat becomes
 * HEARTBEAT_ERROR, and log sending only writes to the log. Heartbeat outcomes come back as a
 * HeartbeatResult holding one of the HEARTBEAT_ codes.
 */
package com.ralvovia.player.data

import android.util.Log
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

object NoorApi {
    private const val TAG = "NoorApi"

    /**
     * execute() blocks for up to 15 s to connect and 30 s per read, so every method here must be
     * called off the Android main thread.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /** Server addresses, settings so that a run can point them at another host. */
    private val API: String get() = System.getProperty("noor.api", "https://player-api.example")
    private val PRAYER_API: String get() = System.getProperty("noor.prayer.api", "https://api.aladhan.com")

    /**
     * syncStartAt is set only when code is HEARTBEAT_SYNC_PLAY, and it holds the raw sync_start_at
     * string from the response.
     */
    data class HeartbeatResult(val code: Int, val syncStartAt: String? = null)

    const val HEARTBEAT_OK = 0
    const val HEARTBEAT_DELETED = 1
    const val HEARTBEAT_CONFLICT = 2
    const val HEARTBEAT_ERROR = 3
    const val HEARTBEAT_FORCE_REFRESH = 4
    const val HEARTBEAT_SYNC_PLAY = 5

    /**
     * Returns null on a non-2xx status, a missing body or any exception. A JSON body of null makes
     * gson return null, the size access below then throws, and the catch turns that into null too.
     */
    fun fetchPlayerData(code: String): PlayerData? {
        return try {
            val url = "$API/api/player-data?code=${URLEncoder.encode(code, "UTF-8")}"
            Log.i(TAG, "Fetching player data from: $url")

            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "NoorPlayer/1.0.0 Android")
                .build()

            // use closes the response on every path, including the early return null, which
            // returns from fetchPlayerData itself.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.e(TAG, "API error: ${response.code} ${response.message}")
                    return null
                }

                val body = response.body?.string() ?: return null
                val data = gson.fromJson(body, PlayerData::class.java)
                Log.i(TAG, "Got ${data.playlist.size} playlist items, ${data.media_manifest.size} media files")
                data
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch player data", e)
            null
        }
    }

    fun sendHeartbeat(code: String, deviceId: String): HeartbeatResult {
        return try {
            val url = "$API/api/heartbeat"
            // gson.toJson quotes and escapes code and deviceId, so the hand-built JSON stays valid
            // whatever characters they contain.
            val json = """{"code":${gson.toJson(code)},"device_id":${gson.toJson(deviceId)}}"""
            val request = Request.Builder()
                .url(url)
                .post(json.toRequestBody("application/json".toMediaType()))
                .build()

            client.newCall(request).execute().use { response ->
                when (response.code) {
                    200 -> {
                        try {
                            val body = response.body?.string().orEmpty()
                            // sync_start_at is checked before force_refresh, so the body
                            // {"sync_start_at":"abc","force_refresh":true} yields
                            // HEARTBEAT_SYNC_PLAY with syncStartAt "abc".
                            val startAtMatch = Regex("""\"sync_start_at\"\s*:\s*\"([^\"]+)\"""").find(body)
                            val startAt = startAtMatch?.groupValues?.get(1)
                            if (startAt != null) {
                                Log.i(TAG, "Sync play command received, start_at: $startAt")
                                HeartbeatResult(HEARTBEAT_SYNC_PLAY, startAt)
                            } else if (body.contains("\"force_refresh\":true")) {
                                Log.i(TAG, "Force refresh requested by dashboard")
                                HeartbeatResult(HEARTBEAT_FORCE_REFRESH)
                            } else {
                                HeartbeatResult(HEARTBEAT_OK)
                            }
                        } catch (_: Exception) { HeartbeatResult(HEARTBEAT_OK) }
                    }
                    404 -> {
                        Log.w(TAG, "Screen deleted (404)")
                        HeartbeatResult(HEARTBEAT_DELETED)
                    }
                    409 -> {
                        Log.w(TAG, "Device conflict (409)")
                        HeartbeatResult(HEARTBEAT_CONFLICT)
                    }
                    else -> {
                        Log.w(TAG, "Heartbeat error: ${response.code}")
                        HeartbeatResult(HEARTBEAT_ERROR)
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Heartbeat failed", e)
            HeartbeatResult(HEARTBEAT_ERROR)
        }
    }

    /**
     * Sends the events and a state snapshot in one POST and returns nothing. A bad status or an
     * exception is only logged, so the caller cannot tell whether the events arrived.
     */
    fun sendScreenLogs(code: String, deviceId: String, events: List<ScreenLogger.LogEvent>, state: Map<String, Any?>) {
        try {
            val url = "$API/api/screen-logs"
            // Each event becomes one JSON object, and details is serialised by gson when present
            // or written as the literal null otherwise.
            val eventsJson = events.joinToString(",") { evt ->
                val detailsJson = if (evt.details != null) gson.toJson(evt.details) else "null"
                """{"event_type":"${evt.event_type}","level":"${evt.level}","message":${gson.toJson(evt.message)},"details":$detailsJson,"timestamp":"${evt.timestamp}"}"""
            }
            val stateJson = gson.toJson(state)
            val json = """{"code":${gson.toJson(code)},"device_id":${gson.toJson(deviceId)},"events":[$eventsJson],"state":$stateJson}"""

            val request = Request.Builder()
                .url(url)
                .post(json.toRequestBody("application/json".toMediaType()))
                .header("User-Agent", "NoorPlayer/1.0.0 Android")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w(TAG, "Log send failed: ${response.code}")
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to send screen logs", e)
        }
    }

    /**
     * Returns data.timings, or null when the body is missing, has no data object, or parsing
     * throws. The status code is not checked, so any body with that shape is accepted.
     */
    fun fetchPrayerTimes(city: String, country: String, method: Int = 4): Map<String, String>? {
        return try {
            val url = "$PRAYER_API/v1/timingsByCity?city=${URLEncoder.encode(city, "UTF-8")}&country=${URLEncoder.encode(country, "UTF-8")}&method=$method"
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: return null
                val json = gson.fromJson(body, Map::class.java)
                val data = json["data"] as? Map<String, Any> ?: return null
                @Suppress("UNCHECKED_CAST")
                data["timings"] as? Map<String, String>
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch prayer times", e)
            null
        }
    }
}
