/*
 * Holds one screen's identity, tenant, branch location and display settings, defaulting volume to
 * 80 and resolution to 1920×1080.
 */
package com.ralvovia.player.data

data class ScreenInfo(
    val id: String,
    val name: String,
    val code: String,
    val tenant_id: String,
    val volume: Int = 80,
    val branch_city: String?,
    val branch_country: String?,
    val lat: Double? = null,
    val lng: Double? = null,
    val resolution_w: Int = 1920,
    val resolution_h: Int = 1080
)
