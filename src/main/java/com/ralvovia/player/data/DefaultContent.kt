/*
 * Holds fallback content: by default "message" mode with a built-in text and no media.
 */
package com.ralvovia.player.data

data class DefaultContent(
    val mode: String = "message",
    val message: String? = "لا يوجد محتوى مخصص حالياً",
    val media_url: String? = null,
    val media_type: String? = null,
    val media_name: String? = null
)
