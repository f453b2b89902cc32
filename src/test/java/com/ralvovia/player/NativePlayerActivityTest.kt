/*
 * Runs the real activity against the stub's sample screens and follows playback through the views
 * and the ExoPlayer's media URI. It covers the playlist order, the download cache, skipping an
 * item that fails, the default message for an empty playlist and the 30-second retry after a
 * failed fetch.
 */
package com.ralvovia.player

import android.view.View
import com.ralvovia.player.data.MediaDownloader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativePlayerActivityTest {
    private val stubCopy = StubCopy()
    private val stub = stubCopy.stub

    @After fun tearDown() = stubCopy.close()

    private fun videoUri(player: NativePlayerActivity) = player.playerView.player?.currentMediaItem?.localConfiguration?.uri?.toString()

    @Test fun playsThePlaylistInPositionOrderWithRepeatsAndCachesItsMedia() {
        val player = startPlayer("NR-DEMO1").get()
        waitFor { videoUri(player) != null }
        assertEquals("${stub.url}/media/sample.mp4", videoUri(player))
        // repeatLeft starts at the item's repeat_count and is counted down as the video ends.
        assertEquals(2, player.repeatLeft)

        // The badge's leading check mark is waited for before the cache is read, so that both
        // files are on disk.
        waitFor { player.downloadBadge.text.startsWith("✓") }
        // A fresh MediaDownloader finds the files, so the cache lives on disk, not in the
        // activity's instance.
        val downloader = MediaDownloader(player)
        assertNotNull(downloader.getLocalFile("${stub.url}/media/sample.png"))
        assertNotNull(downloader.getLocalFile("${stub.url}/media/sample.mp4"))

        runUntil { player.repeatLeft < 2 }
        assertEquals("${stub.url}/media/sample.mp4", videoUri(player))
        runUntil { player.imageView.visibility == View.VISIBLE }
        // The image is still showing after 4 s and the web page is showing 1.5 s later, so the
        // image's duration_seconds falls between those two marks.
        runFor(4000)
        assertEquals(View.VISIBLE, player.imageView.visibility)
        runFor(1500)
        assertEquals(View.VISIBLE, player.webViewContainer.visibility)
        assertEquals("${stub.url}/media/page.html", shadowOf(player.binding.webView).lastLoadedUrl)
        runUntil { videoUri(player) != null }
    }

    @Test fun anItemThatFailsIsSkipped() {
        // With the image URL pointing at a missing file, loadBitmap returns null and skip posts
        // advance, so the web page follows the video.
        stubCopy.editData("/media/sample.png", "/media/missing.png")
        val player = startPlayer("NR-DEMO1").get()
        runUntil { player.webViewContainer.visibility == View.VISIBLE }
        assertNotEquals(View.VISIBLE, player.imageView.visibility)
    }

    @Test fun anEmptyPlaylistShowsTheDefaultMessage() {
        val player = startPlayer("NR-EMPTY").get()
        waitFor { player.messageText.visibility == View.VISIBLE }
        // NR-EMPTY has no playlist, so play shows the default_content message instead.
        assertEquals("أهلاً بكم", player.messageText.text.toString())
    }

    @Test fun aFailedFetchShowsAMessageAndIsTriedAgain() {
        // This fetch fails, so loadData shows its retry message and posts reload after RETRY_MS.
        val player = startPlayer("NR-LATER").get()
        waitFor { player.messageText.text.isNotEmpty() }
        assertNotEquals("أهلاً بكم", player.messageText.text.toString())
        // The data now answers NR-LATER with the empty screen, so the retry 30 s later reaches the
        // default message.
        stubCopy.editData("NR-EMPTY", "NR-LATER")
        runFor(30_000)
        waitFor { player.messageText.text.toString() == "أهلاً بكم" }
    }
}
