/*
 * One manifest entry; `url` sets the cache name and `name` labels progress.
 */
package com.ralvovia.player.data

data class MediaFile(
    val id: String,
    val url: String,
    val type: String,
    val name: String
)
