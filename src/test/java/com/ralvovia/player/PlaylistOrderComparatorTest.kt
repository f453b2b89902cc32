/*
 * Checks that files whose URL is in the playlist set come first, and that each group keeps its
 * input order: clip before poster, old-a before old-b.
 */
package com.ralvovia.player

import com.ralvovia.player.data.MediaFile
import org.junit.Assert.assertEquals
import org.junit.Test

class PlaylistOrderComparatorTest {
    @Test fun playlistFilesComeFirstAndEachGroupKeepsItsOrder() {
        val files = listOf("old-a", "clip", "old-b", "poster").map { MediaFile(it, "https://cdn.example/$it", "image", it) }
        val playlistUrls = setOf("https://cdn.example/poster", "https://cdn.example/clip")
        val sorted = files.sortedWith(PlaylistOrderComparator(playlistUrls))
        assertEquals(listOf("clip", "poster", "old-a", "old-b"), sorted.map { it.id })
    }
}
