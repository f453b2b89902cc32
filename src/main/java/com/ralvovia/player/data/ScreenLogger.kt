/*
 * Buffers this device's log events in a bounded queue and uploads them once a minute through
 * NoorApi.sendScreenLogs, along with a snapshot of the screen's state. Callers record events with
 * log or its level wrappers and report playback with updateState. start launches the periodic
 * flush loop on the IO dispatcher, and stop does one last flush before cancelling it.
 */
package com.ralvovia.player.data

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * ═══════════════════════════════════════════════════════════════
 *  ScreenLogger — Per-Screen Activity Logger
 * ═══════════════════════════════════════════════════════════════
 * 
 * يجمع سجلات التشغيل من هذا الجهاز ويرسلها للسيرفر
 * كل دقيقة وعند الإيقاف
 */
class ScreenLogger(
    private val context: Context,
    private val screenCode: String,
    private val deviceId: String
) {
    companion object {
        private const val TAG = "ScreenLogger"
        /**
         * Log drops the oldest event to stay within this cap, and a failed flush re-queues events
         * only while the queue is below it.
         */
        private const val MAX_QUEUE_SIZE = 200
        private const val SEND_INTERVAL_MS = 60_000L // كل دقيقة
    }

    /**
     * The timestamp is taken when log creates the event, not when it is uploaded, so events held
     * back by failed sends keep their original time.
     */
    data class LogEvent(
        val event_type: String,
        val level: String, // info, warning, error
        val message: String,
        val details: Map<String, Any?>? = null,
        val timestamp: String = isoNow()
    )

    private val eventQueue = ConcurrentLinkedQueue<LogEvent>()
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var sendJob: Job? = null

    // Current state
    private var currentMediaName: String? = null
    private var currentMediaType: String? = null
    private var currentMediaId: String? = null
    private var currentState: String = "loading"

    /**
     * يبدأ الإرسال الدوري
     */
    fun start() {
        log("app_start", "info", "تشغيل التطبيق", mapOf(
            "app_version" to "1.0.0",
            "device_model" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "os_version" to "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
        ))

        // The first flush comes only after a full interval, so the app_start event logged above
        // waits about a minute before upload.
        sendJob = scope.launch {
            while (isActive) {
                delay(SEND_INTERVAL_MS)
                flush()
            }
        }
    }

    /**
     * يوقف الإرسال الدوري مع إرسال ما في الطابور
     */
    fun stop() {
        // The final flush runs before the periodic job and then the scope are cancelled; the scope
        // is cancelled last so this coroutine's work completes first.
        scope.launch {
            flush()
            sendJob?.cancel()
            scope.cancel()
        }
    }

    /**
     * يسجل حدث جديد
     */
    fun log(eventType: String, level: String, message: String, details: Map<String, Any?>? = null) {
        // When the queue is full, a new event evicts the head, so the count stays at 200.
        if (eventQueue.size >= MAX_QUEUE_SIZE) {
            eventQueue.poll() // إزالة الأقدم
        }
        eventQueue.add(LogEvent(
            event_type = eventType,
            level = level,
            message = message,
            details = details
        ))
        Log.d(TAG, "[$level] $eventType: $message")
    }

    fun info(eventType: String, message: String, details: Map<String, Any?>? = null) {
        log(eventType, "info", message, details)
    }

    fun warn(eventType: String, message: String, details: Map<String, Any?>? = null) {
        log(eventType, "warning", message, details)
    }

    fun error(eventType: String, message: String, details: Map<String, Any?>? = null) {
        log(eventType, "error", message, details)
    }

    /**
     * تحديث حالة الشاشة
     */
    fun updateState(state: String, mediaName: String? = null, mediaType: String? = null, mediaId: String? = null) {
        // The state is always replaced, but each media field changes only when a non-null value is
        // passed, so null arguments keep the previous media.
        currentState = state
        mediaName?.let { currentMediaName = it }
        mediaType?.let { currentMediaType = it }
        mediaId?.let { currentMediaId = it }
    }

    /**
     * إرسال السجلات المتراكمة
     */
    private suspend fun flush() {
        // جمع الأحداث من الطابور
        val events = mutableListOf<LogEvent>()
        // Caps a batch at 100; with 200 queued, one flush sends 100 and leaves the rest for the
        // next interval.
        while (eventQueue.isNotEmpty() && events.size < 100) {
            eventQueue.poll()?.let { events.add(it) }
        }

        val statePayload = buildStatePayload()

        try {
            // Called even with an empty batch, so the state is still reported every interval.
            NoorApi.sendScreenLogs(screenCode, deviceId, events, statePayload)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to send logs: ${e.message}")
            // إعادة الأحداث للطابور ما دام فيه مكان
            events.forEach { evt ->
                if (eventQueue.size < MAX_QUEUE_SIZE) {
                    // Failed events go back behind any logged meanwhile. With 150 queued, 100
                    // drained and 60 logged during the send, the queue holds 110, so only 90 fit
                    // back and 10 are dropped.
                    eventQueue.add(evt)
                }
            }
        }
    }

    /**
     * بناء حالة الشاشة الحالية
     */
    private fun buildStatePayload(): Map<String, Any?> = buildMap<String, Any?> {
        put("state", currentState)
        put("app_version", "1.0.0")
        put("device_model", "${Build.MANUFACTURER} ${Build.MODEL}")
        put("os_version", "Android ${Build.VERSION.RELEASE}")
        currentMediaName?.let { put("current_media_name", it) }
        currentMediaType?.let { put("current_media_type", it) }
        currentMediaId?.let { put("current_media_id", it) }

        // معلومات التخزين
        try {
            val stat = StatFs(Environment.getDataDirectory().path)
            // For example, 1,000,000 available blocks of 4096 bytes is 4,096,000,000 bytes,
            // reported as 3906 after integer division by 1 MiB.
            val freeBytes = stat.availableBlocksLong * stat.blockSizeLong
            put("free_storage_mb", (freeBytes / (1024 * 1024)).toInt())
        } catch (_: Exception) {}

        // معلومات الذاكرة
        try {
            val runtime = Runtime.getRuntime()
            // This measures the app's heap rather than device RAM: 64 MiB used of a 256 MiB
            // maximum gives 25. If a probe throws, its key is left out.
            val usedMem = runtime.totalMemory() - runtime.freeMemory()
            val maxMem = runtime.maxMemory()
            if (maxMem > 0) {
                put("ram_usage_percent", ((usedMem.toDouble() / maxMem) * 100).toInt())
            }
        } catch (_: Exception) {}
    }
}

/** The current instant in ISO-8601 UTC, to the second, such as 2026-01-31T08:15:00Z. */
internal fun isoNow(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
