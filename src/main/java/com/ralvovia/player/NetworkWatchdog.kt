package com.ralvovia.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL

/**
 * NetworkWatchdog
 * 
 * Monitors actual internet connectivity (not just connected state).
 * Detects: WiFi drop, router power off, no internet.
 * 
 * Recovery strategy (runs on background thread, safe to block):
 *  1. Detect network loss  → call listener.onNetworkLost()
 *  2. On every 2nd attempt try WifiManager.setWifiEnabled to toggle WiFi
 *  3. Keep probing with exponential backoff: 10s → 20s → 40s → 60s
 *  4. On internet restored → call listener.onNetworkRestored()
 */
class NetworkWatchdog(
    private val context: Context,
    private val listener: NetworkStateListener
) {
    interface NetworkStateListener {
        fun onNetworkLost()
        fun onNetworkRestored()
        fun onRecoveryAttempt(attemptNumber: Int, action: String)
    }

    companion object {
        private const val TAG = "NoorNetWatchdog"
        private val PING_URL: String get() = System.getProperty("noor.ping", "https://clients3.google.com/generate_204")
        private const val PING_TIMEOUT_MS = 5000
        private const val INITIAL_RETRY_DELAY_MS = 10_000L   // 10s first retry
        private const val MAX_RETRY_DELAY_MS     = 60_000L   // cap at 60s
        private const val HEALTH_CHECK_INTERVAL_MS = 30_000L // re-check online state every 30s
        private const val WIFI_TOGGLE_COOLDOWN_MS  = 30_000L // don't toggle WiFi more than every 30s
    }

    /**
     * Listener callbacks and all state changes run on this main-looper handler, so wasOnline,
     * recoveryAttempts and currentRetryDelay are only touched from one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private var isRunning = false
    /**
     * Starts true so that the first failed probe counts as a loss and starts the recovery loop.
     */
    private var wasOnline = true
    private var currentRetryDelay = INITIAL_RETRY_DELAY_MS
    private var recoveryAttempts = 0
    private var lastWifiToggleTime = 0L
    /** Counts the losses, so that a recovery thread left from an earlier loss schedules no attempt. */
    private var lossCount = 0

    // ─────────────────────────────────────────────────────────────────────────
    // Network callback - fires on WiFi drop / reconnect events
    // ─────────────────────────────────────────────────────────────────────────

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Log.i(TAG, "Network available callback")
            // Connectivity callbacks arrive off the main thread, so each one is posted to the
            // handler before it reads or changes state.
            handler.post { checkAndRestore() }
        }

        override fun onLost(network: Network) {
            Log.w(TAG, "Network lost callback")
            // Each internet-capable network reports its own loss; it counts only when no active
            // network with internet is left.
            handler.post { if (!hasNetworkConnection()) handleNetworkLoss() }
        }

        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            // VALIDATED means the system has confirmed internet on this network. This only prompts
            // a re-check while offline; the probe still decides.
            val hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            if (hasInternet && !wasOnline) {
                Log.i(TAG, "Network capabilities restored (validated)")
                handler.post { checkAndRestore() }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    fun start() {
        if (isRunning) return
        isRunning = true
        // The probe blocks, and throws on the main thread, so it runs on its own thread and only the
        // result is posted back; a loss handled meanwhile stands. If the result is false, no recovery
        // loop starts until a restore is seen first, because handleNetworkLoss ignores calls while
        // already offline.
        Thread {
            val online = isActuallyOnline()
            handler.post {
                if (wasOnline) wasOnline = online
                Log.i(TAG, "Watchdog started. Online: $online")
            }
        }.start()

        // Register for connectivity change callbacks
        try {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register network callback", e)
        }

        // Background health probe every HEALTH_CHECK_INTERVAL_MS
        startPeriodicHealthCheck()
    }

    fun stop() {
        if (!isRunning) return
        isRunning = false
        handler.removeCallbacksAndMessages(null)
        // Unregistering a callback that was never registered throws, for example when registration
        // failed in start().
        try { connectivityManager.unregisterNetworkCallback(networkCallback) } catch (_: Exception) {}
        Log.i(TAG, "Watchdog stopped")
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Periodic health check
    // ─────────────────────────────────────────────────────────────────────────

    private fun startPeriodicHealthCheck() {
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (!isRunning) return
                // The ping blocks for up to two 5s timeouts, so it runs on its own thread and only
                // the result is posted back.
                Thread {
                    val online = pingGoogle()
                    handler.post {
                        if (!online && wasOnline) {
                            handleNetworkLoss()
                        } else if (online && !wasOnline) {
                            handleNetworkRestored()
                        }
                    }
                }.start()
                // The next check is scheduled right away rather than after the ping finishes. This
                // does not pile up, because one ping ends within 10s and the interval is 30s.
                handler.postDelayed(this, HEALTH_CHECK_INTERVAL_MS)
            }
        }, HEALTH_CHECK_INTERVAL_MS)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internet check
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns true ONLY if we can actually reach Google's generate_204 endpoint.
     * This catches "WiFi connected but no internet" (e.g. router powered off).
     */
    private fun isActuallyOnline(): Boolean {
        // Skips the HTTP probe when there is no network at all, which avoids waiting out the
        // timeouts.
        if (!hasNetworkConnection()) return false
        return pingGoogle()
    }

    private fun hasNetworkConnection(): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // activeNetwork can be null; the null capabilities then give false through "==
                // true".
                val caps = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                @Suppress("DEPRECATION")
                val info = connectivityManager.activeNetworkInfo
                info != null && info.isConnected
            }
        } catch (_: Exception) { false }
    }

    /**
     * HTTP ping to Google. HTTP 204 = online, no content needed.
     */
    private fun pingGoogle(): Boolean {
        return try {
            val url = URL(PING_URL)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = PING_TIMEOUT_MS
            conn.readTimeout = PING_TIMEOUT_MS
            conn.useCaches = false
            conn.requestMethod = "HEAD"
            val code = try { conn.responseCode } finally { conn.disconnect() }
            // 200 is accepted as well as 204.
            code == 204 || code == 200
        } catch (_: Exception) { false }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Loss / Recovery
    // ─────────────────────────────────────────────────────────────────────────

    private fun handleNetworkLoss() {
        // onLost, the health check and recovery can all report a loss. This guard keeps a second
        // report from resetting the backoff or starting a parallel loop.
        if (!wasOnline) return  // already handling
        wasOnline = false
        lossCount++
        recoveryAttempts = 0
        currentRetryDelay = INITIAL_RETRY_DELAY_MS
        Log.w(TAG, "Internet lost — starting recovery")
        listener.onNetworkLost()
        scheduleRecoveryAttempt()
    }

    private fun handleNetworkRestored() {
        if (wasOnline) return  // already online
        wasOnline = true
        Log.i(TAG, "Internet restored after $recoveryAttempts attempts!")
        recoveryAttempts = 0
        currentRetryDelay = INITIAL_RETRY_DELAY_MS
        listener.onNetworkRestored()
    }

    private fun scheduleRecoveryAttempt() {
        if (wasOnline || !isRunning) return
        // Delays run 10s, 20s, 40s, then 60s for every later attempt.
        handler.postDelayed({ attemptRecovery() }, currentRetryDelay)
    }

    private fun attemptRecovery() {
        if (wasOnline || !isRunning) return
        recoveryAttempts++
        Log.i(TAG, "Recovery attempt #$recoveryAttempts (delay: ${currentRetryDelay}ms)")
        val loss = lossCount

        // Run everything on background thread — including Thread.sleep and ping
        Thread {
            // Every 2nd attempt try WiFi toggle
            if (recoveryAttempts % 2 == 0) {
                val result = toggleWifi()
                handler.post { listener.onRecoveryAttempt(recoveryAttempts, if (result) "WiFi toggle" else "WiFi toggle failed") }
            } else {
                handler.post { listener.onRecoveryAttempt(recoveryAttempts, "Checking connection...") }
            }

            // Wait a few seconds for network to fully come up — safe on background thread
            Thread.sleep(3000)

            val online = pingGoogle()
            handler.post {
                if (online) {
                    handleNetworkRestored()
                } else if (loss == lossCount) {
                    // Increase delay up to max, then keep trying at max delay
                    currentRetryDelay = (currentRetryDelay * 2).coerceAtMost(MAX_RETRY_DELAY_MS)
                    scheduleRecoveryAttempt()
                }
            }
        }.start()
    }

    /**
     * Toggle WiFi: disable then enable, or just enable if it is off.
     * Skipped while within the cooldown. Returns false when skipped or when
     * WifiManager.setWifiEnabled() throws or is refused (it answers false from Android 10 on).
     */
    private fun toggleWifi(): Boolean {
        val now = System.currentTimeMillis()
        // The first call always passes, because lastWifiToggleTime starts at 0 and the wall clock
        // is far past 30s.
        if (now - lastWifiToggleTime < WIFI_TOGGLE_COOLDOWN_MS) {
            Log.i(TAG, "WiFi toggle cooldown, skipping")
            return false
        }
        // The timestamp is set before trying, so a toggle that throws still starts the cooldown.
        lastWifiToggleTime = now

        return try {
            val done: Boolean
            // The sleeps block the caller. It is only called from the recovery thread, never from
            // the handler.
            if (!wifiManager.isWifiEnabled) {
                Log.i(TAG, "WiFi is disabled, enabling...")
                @Suppress("DEPRECATION")
                done = wifiManager.setWifiEnabled(true)
                Thread.sleep(5000)  // let it enable
            } else {
                Log.i(TAG, "Toggling WiFi off→on to force reconnect")
                @Suppress("DEPRECATION")
                val disabled = wifiManager.setWifiEnabled(false)
                Thread.sleep(2000)  // let it disconnect
                @Suppress("DEPRECATION")
                done = wifiManager.setWifiEnabled(true) && disabled
                Thread.sleep(5000)  // give it time to reconnect
            }
            done
        } catch (e: Exception) {
            Log.w(TAG, "WiFi toggle not permitted (Android ${Build.VERSION.SDK_INT}): ${e.message}")
            false
        }
    }

    private fun checkAndRestore() {
        if (wasOnline) return
        Thread {
            val online = pingGoogle()
            // A failed probe does nothing here; the recovery loop, if running, keeps retrying.
            if (online) {
                handler.post { handleNetworkRestored() }
            }
        }.start()
    }
}
