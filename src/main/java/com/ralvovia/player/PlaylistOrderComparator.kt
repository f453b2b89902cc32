package com.ralvovia.player

import com.ralvovia.player.data.MediaFile

/** Comparator that places playlist items first, remaining downloaded files second. */
internal class PlaylistOrderComparator(
    private val playlistUrls: Set<String>
) : Comparator<MediaFile> {
    override fun compare(a: MediaFile, b: MediaFile): Int {
        val aIndex = if (a.url in playlistUrls) 0 else 1
        val bIndex = if (b.url in playlistUrls) 0 else 1
        // Only playlist membership is compared, so a stable sort keeps the existing order within
        // each group.
        return compareValues(aIndex, bIndex)
    }
}
