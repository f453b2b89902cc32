/*
 * Runs as a no-argument callback that ends an audio overlay: a null or blank post-jingle URL stops
 * the overlay at once, otherwise that file plays at the given volume.
 */
package com.ralvovia.player

import android.util.Log

import com.ralvovia.player.data.AudioOverlay

/** Plays post-jingle if present, then clears overlay. */
internal class AnnouncementAudioAction(
    private val overlay: AudioOverlay,
    private val activity: NativePlayerActivity,
    private val vol: Float
) : () -> Unit {
    override fun invoke() {
        if (overlay.post_jingle_url.isNullOrBlank()) {
            activity.stopOverlay()
            return
        }
        Log.i("NativePlayer", "Playing post-jingle for: ${overlay.name}")
        // stopOverlay is passed as the completion lambda, so the overlay is cleared only through
        // playAudioFile.
        activity.playAudioFile(overlay.post_jingle_url, vol) { activity.stopOverlay() }
    }
}
