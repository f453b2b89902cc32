/*
 * Holds the player payload that NoorApi.fetchPlayerData parses from the server's JSON with Gson.
 */
package com.ralvovia.player.data

data class PlayerData(
    val screen: ScreenInfo,
    val playlist: List<PlaylistItem>,
    val default_content: DefaultContent? = null,
    val prayer_settings: PrayerSettings?,
    val audio_overlays: List<AudioOverlay>,
    val visual_campaigns: List<VisualCampaign> = emptyList(),
    val media_manifest: List<MediaFile>,
    val timestamp: String
)
