/*
 * Plays a sample copy whose campaigns are turned on, then runs the main looper forward and checks
 * which view shows what. The two campaign images are told apart from the playlist image by their
 * bitmap widths, 160 against 320.
 */
package com.ralvovia.player

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The sample screen's campaigns: a fullscreen one of priority 8 and an overlay one of priority 3, both due all the time. */
@RunWith(RobolectricTestRunner::class)
class CampaignsTest {
    private val stubCopy = StubCopy(campaigns = true)

    @After fun tearDown() = stubCopy.close()

    private fun imageWidth(player: NativePlayerActivity) = (player.imageView.drawable as? BitmapDrawable)?.bitmap?.width

    @Test fun aFullscreenCampaignShowsItsMediaInPlaceOfThePlaylistOncePerPass() {
        val player = startPlayer().get()
        // Before the first playlist item, showDueCampaign queues the fullscreen campaign's media,
        // so its image shows first.
        waitFor { imageWidth(player) == 160 }
        runFor(3000)
        assertEquals(View.VISIBLE, player.webViewContainer.visibility)
        assertEquals("${stubCopy.stub.url}/media/page.html", shadowOf(player.binding.webView).lastLoadedUrl)
        runUntil { player.playerView.player != null }
        runUntil { imageWidth(player) == 320 }
        // Only one log line is expected: the campaign was recorded for pass 1, the pass the first
        // item begins, so it is not due again until the playlist restarts.
        assertEquals(1, ShadowLog.getLogsForTag("NativePlayer").count { it.msg == "Campaign: Season offer (fullscreen)" })
    }

    @Test fun anOverlayCampaignShowsItsImageAtItsPlaceAndSizeWhileThePlaylistGoesOn() {
        val player = startPlayer().get()
        runUntil { player.campaignImage.visibility == View.VISIBLE }
        val place = player.campaignImage.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.TOP, place.gravity)
        // overlay_size "medium" maps to a share of 4, so the height is a quarter of the display;
        // "top" gives Gravity.TOP.
        assertEquals(player.resources.displayMetrics.heightPixels / 4, place.height)
        runUntil { imageWidth(player) == 320 }
        runFor(4000)
        // After item_duration passes for each image, showOverlayCampaign finds no further image
        // and hides the view, while the playlist image stays up.
        assertEquals(View.GONE, player.campaignImage.visibility)
        assertEquals(View.VISIBLE, player.imageView.visibility)
    }
}
