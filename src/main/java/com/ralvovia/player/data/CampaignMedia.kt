/*
 * Holds one campaign media item: its id, URL, type and name.
 */
package com.ralvovia.player.data

data class CampaignMedia(
    val id: String,
    val url: String,
    val type: String,
    val name: String
)
