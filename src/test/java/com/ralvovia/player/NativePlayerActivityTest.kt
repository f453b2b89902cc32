package com.ralvovia.player

import android.view.View
import com.ralvovia.player.data.MediaDownloader
import com.ralvovia.player.stub.PlayerApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativePlayerActivityTest {
    private lateinit var stub: PlayerApiStub

    @Before fun setUp() { stub = PlayerApiStub().useForApp() }
    @After fun tearDown() = stub.close()

    private fun startPlayer(code: String): NativePlayerActivity {
        saveCode(code)
        return Robolectric.buildActivity(NativePlayerActivity::class.java).setup().get()
    }

    private fun videoUri(player: NativePlayerActivity) = player.playerView.player?.currentMediaItem?.localConfiguration?.uri?.toString()

    @Test fun playsThePlaylistInPositionOrderWithRepeatsAndCachesItsMedia() {
        val player = startPlayer("NR-DEMO1")
        waitFor { videoUri(player) != null }
        assertEquals("${stub.url}/media/sample.mp4", videoUri(player))
        assertEquals(2, player.repeatLeft)

        waitFor { player.downloadBadge.text.startsWith("✓") }
        val downloader = MediaDownloader(player)
        assertNotNull(downloader.getLocalFile("${stub.url}/media/sample.png"))
        assertNotNull(downloader.getLocalFile("${stub.url}/media/sample.mp4"))

        while (player.repeatLeft == 2) runFor(500)
        assertEquals(1, player.repeatLeft)
        while (player.imageView.visibility != View.VISIBLE) runFor(50)
        runFor(4000)
        assertEquals(View.VISIBLE, player.imageView.visibility)
        runFor(1000)
        assertEquals(View.VISIBLE, player.webViewContainer.visibility)
        assertEquals("${stub.url}/media/page.html", shadowOf(player.binding.webView).lastLoadedUrl)
        runFor(5000)
        assertNotNull(videoUri(player))
    }

    @Test fun anEmptyPlaylistShowsTheDefaultMessage() {
        val player = startPlayer("NR-EMPTY")
        waitFor { player.messageText.visibility == View.VISIBLE }
        assertEquals("أهلاً بكم", player.messageText.text.toString())
    }
}
