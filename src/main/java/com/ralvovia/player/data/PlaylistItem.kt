/*
 * Immutable value holding one playlist entry's order, display duration, repeat and zoom settings,
 * plus nullable media details.
 */
package com.ralvovia.player.data

data class PlaylistItem(
    val id: String,
    val position: Int,
    val duration_seconds: Int,
    val repeat_count: Int = 1,
    val web_zoom: Int = 100,
    val media_id: String?,
    val media_name: String?,
    val media_type: String?,
    val media_url: String?
)
