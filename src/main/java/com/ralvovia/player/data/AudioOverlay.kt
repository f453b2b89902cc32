/*
 * Holds one audio overlay: its clips, optional pre and post jingles, and scheduling settings. Any
 * field not supplied at construction takes the default shown, and the nullable lists stay null.
 */
package com.ralvovia.player.data

data class AudioOverlay(
    val id: String,
    val name: String,
    val schedule_mode: String = "fixed_times",
    val times: List<String>? = null,
    val days: List<String>? = null,
    val interval_minutes: Int = 10,
    val operating_start: String = "08:00",
    val operating_end: String = "22:00",
    val after_prayer_minutes: Int = 5,
    val after_prayer_targets: List<String>? = null,
    val priority: String = "normal",
    val media_urls: List<String> = emptyList(),
    val pre_jingle_url: String? = null,
    val post_jingle_url: String? = null
)
