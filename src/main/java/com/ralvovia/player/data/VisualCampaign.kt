/*
 * Holds one campaign's display layout, item duration, optional time slots and days, frequency,
 * priority and media, with defaults for omitted values.
 */
package com.ralvovia.player.data

/**
 * Time slots and days default to null, not empty lists.
 */
data class VisualCampaign(
    val id: String,
    val name: String,
    val display_type: String = "fullscreen",
    val overlay_position: String = "bottom",
    val overlay_size: String = "large",
    val item_duration: Int = 10,
    val time_slots: List<String>? = null,
    val days: List<String>? = null,
    val frequency_minutes: Int = 0,
    val priority: Int = 5,
    val media: List<CampaignMedia> = emptyList()
)
