/*
 * Watches one ExoPlayer while it plays a single playlist item and drives the activity's view
 * switching and playlist flow. PlayerView is revealed over the image and web views on the first
 * rendered frame, or after ten seconds of buffering with no frame; videoRevealed keeps this from
 * running twice. Each playback end consumes the activity's shared repeatLeft counter, replaying
 * from the start while repeats remain. Errors are logged with details and then skip to the next
 * item.
 */
package com.ralvovia.player

import android.util.Log
import android.view.View

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.ralvovia.player.data.PlaylistItem

import java.io.File

internal class VideoPlayerListener(
    private val activity: NativePlayerActivity,
    private val item: PlaylistItem,
    private val url: String,
    private val localFile: File?,
    private val player: ExoPlayer
) : Player.Listener {
    /** Set once playerView is shown, at the first frame or at the buffering timeout. */
    private var videoRevealed = false

    override fun onRenderedFirstFrame() {
        // Only reveal PlayerView once an actual video frame is decoded
        if (!videoRevealed) {
            videoRevealed = true
            activity.playerView.visibility = View.VISIBLE
            activity.imageView.visibility = View.GONE
            activity.webViewContainer.visibility = View.GONE
            Log.d("NativePlayer", "Video first frame rendered, revealing")
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("NativePlayer", "VIDEO ERROR: ${item.media_name} | code=${error.errorCode} | ${error.message}")
        Log.e("NativePlayer", "VIDEO URL: $url")
        Log.e("NativePlayer", "VIDEO local: ${localFile?.absolutePath ?: "none"}")
        // The URL is cut to 200 characters, and a null message becomes an empty string.
        activity.screenLogger.error("video_error", "فشل تشغيل: ${item.media_name}", mapOf(
            "error_code" to error.errorCode,
            "error_message" to (error.message ?: ""),
            "media_url" to url.take(200),
            "is_local" to (localFile != null)
        ))
        activity.advanceToNext()
    }

    override fun onPlaybackStateChanged(state: Int) {
        val stateName = when (state) {
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_READY -> "READY"
            Player.STATE_ENDED -> "ENDED"
            else -> "UNKNOWN($state)"
        }
        Log.d("NativePlayer", "Video state: $stateName | ${item.media_name}")
        if (state == Player.STATE_ENDED) {
            // The decrement comes before the test: with 2 left, the first end leaves 1 and
            // replays, and the second leaves 0 and advances.
            activity.repeatLeft--
            if (activity.repeatLeft > 0) {
                player.seekTo(0)
                player.play()
            } else {
                activity.advanceToNext()
            }
        }
        // Safety net — if still BUFFERING after 10s and no frame yet, reveal anyway
        if (state == Player.STATE_BUFFERING && !videoRevealed) {
            // Every BUFFERING transition before a frame posts its own check; the flag and
            // visibility test turn later ones into no-ops once revealed.
            activity.handler.postDelayed({
                if (!videoRevealed && activity.playerView.visibility != View.VISIBLE) {
                    videoRevealed = true
                    activity.playerView.visibility = View.VISIBLE
                    Log.w("NativePlayer", "Video buffering timeout, revealing anyway")
                }
            }, 10000)
        }
    }
}
