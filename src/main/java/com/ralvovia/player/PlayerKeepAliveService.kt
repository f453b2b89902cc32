/*
 * Keeps the app running in the background while the player is active by holding a foreground
 * service with an ongoing, low-importance notification. Callers use the companion start and stop.
 * On API 26 and later, start goes through startForegroundService, so onCreate must call
 * startForeground promptly, after creating the channel that the notification names. onStartCommand
 * returns START_STICKY so the system may recreate the service after killing it. onTaskRemoved
 * relaunches SplashActivity when the task is swiped away.
 */
package com.ralvovia.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

/**
 * PlayerKeepAliveService
 * Foreground service that runs while the player is active.
 * Prevents Android from killing the app in background.
 */
class PlayerKeepAliveService : Service() {

    companion object {
        private const val TAG          = "NoorKeepAlive"
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID   = "noor_keep_alive"

        /**
         * From API 26, a service started while the app may be in the background must use
         * startForegroundService, which requires onCreate to reach startForeground soon after. Any
         * exception, such as the system refusing the start, is only logged, so the caller gets no
         * failure signal.
         */
        fun start(context: Context) {
            try {
                val intent = Intent(context, PlayerKeepAliveService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Could not start service: ${e.message}")
            }
        }

        /**
         * Stopping the service also removes its foreground notification; a failure here is only
         * logged.
         */
        fun stop(context: Context) {
            try {
                context.stopService(Intent(context, PlayerKeepAliveService::class.java))
            } catch (e: Exception) {
                Log.w(TAG, "Could not stop service: ${e.message}")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "KeepAlive service created")
        // The channel has to exist before startForeground on API 26 and later, because the
        // notification refers to CHANNEL_ID. If either step throws, the service stops itself
        // rather than stay started without a foreground notification.
        try {
            createNotificationChannel()
            startForeground(NOTIFICATION_ID, buildNotification())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start foreground: ${e.message}")
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "KeepAlive service started")
        // START_STICKY = Android will restart service if killed
        return START_STICKY
    }

    /**
     * Returning null means no client can bind, so the service is driven only through start and
     * stop.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Called when the user removes the app's task from recents while this service is alive.
     * FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to launch into.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // App was swiped from recents — restart player
        Log.w(TAG, "Task removed — scheduling restart")
        try {
            val restartIntent = Intent(this, SplashActivity::class.java)
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(restartIntent)
        } catch (e: Exception) {
            Log.e(TAG, "Could not restart: ${e.message}")
        }
    }

    /**
     * Channels do not exist below API 26, so nothing is created there. Creating a channel again
     * with the same id on each onCreate keeps the existing channel.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Noor Player",
                NotificationManager.IMPORTANCE_LOW  // LOW = no sound, still shows
            ).apply {
                description   = "يبقى التطبيق شغال في الخلفية"
                setShowBadge(false)
            }
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(channel)
        }
    }

    private fun buildNotification(): Notification {
        // Tapping notification opens the player
        val tapIntent = Intent(this, SplashActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and refreshes a single PendingIntent.
        // FLAG_IMMUTABLE is mandatory for apps targeting API 31 and later.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, tapIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // PRIORITY_LOW matches the channel's IMPORTANCE_LOW, and it is what takes effect on
        // devices below API 26, where channels are ignored.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Noor Player")
            .setContentText("يعمل الآن")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)           // cannot be dismissed by user
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(pendingIntent)
            .build()
    }
}
