/*
 * Immutable value bundling prayer location, calculation method, adhan audio, prayer-screen
 * appearance and banner display options, with copy and equality from the data class.
 */
package com.ralvovia.player.data

/**
 * Only city, country, adhan_url, prayer_image_url and prayer_screen_message lack defaults, so
 * every construction must pass them, even as null; the banner colour defaults are hex strings.
 */
data class PrayerSettings(
    val city: String?,
    val country: String?,
    val method: Int = 4,
    val adhan_enabled: Boolean = true,
    val adhan_volume: Int = 80,
    val adhan_url: String?,
    val prayer_image_url: String?,
    val prayer_screen_message: String?,
    val font_family: String = "Cairo",
    val selected_screens: List<String>? = null,
    val prayer_screen_media_type: String = "image",
    val banner_enabled: Boolean = false,
    val banner_display_type: String = "banner",
    val banner_position: String = "bottom",
    val banner_duration_minutes: Int = 30,
    val banner_time_slots: List<String>? = null,
    val banner_target_screens: List<String>? = null,
    val banner_bg_color: String = "#1a1a2e",
    val banner_text_color: String = "#ffffff",
    val banner_highlight_color: String = "#e2b855"
)
