/*
 * Calls checkSchedule directly with chosen times and observes its effects through two things: the
 * content player's volume, and the "Playing audio:" lines logged under the NativePlayer tag. After
 * each trigger the content must be muted at once, then come back to 0.6, the sample screen's
 * volume over 100, when the queued audio is done.
 */
package com.ralvovia.player

import com.ralvovia.player.data.NoorApi
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Audio overlays and the adhan, played by the player over its muted content. */
@RunWith(RobolectricTestRunner::class)
class AnnouncementsTest {
    private val stubCopy = StubCopy()

    @After fun tearDown() = stubCopy.close()

    private fun logs(prefix: String) = ShadowLog.getLogsForTag("NativePlayer").map { it.msg }.filter { it.startsWith(prefix) }

    /**
     * Keeps only the file name after the last slash of each played URL, such as chime.wav.
     */
    private fun audioPlayed() = logs("Playing audio: ").map { it.substringAfterLast('/') }

    /** The sample screen, its video looping long enough to outlast the audio. */
    private fun start(): NativePlayerActivity {
        stubCopy.editData("\"repeat_count\": 2", "\"repeat_count\": 50")
        return startPlayer().get().also { player -> waitFor { player.playerView.player != null } }
    }

    private fun contentVolume(player: NativePlayerActivity) = player.playerView.player?.volume

    @Test fun aDueOverlayPlaysItsJinglesAndMediaOneAtATimeOverMutedContent() {
        val player = start()
        player.checkSchedule(at(18, 10, 0))
        assertEquals(0f, contentVolume(player))
        // A second call in the same minute starts nothing, because the audio player is still set
        // and the overlay's start minute is recorded, so each file below is heard once per run.
        player.checkSchedule(at(18, 10, 0))
        runUntil { contentVolume(player) == 0.6f }
        // playInTurn plays the non-blank pre_jingle_url before media_urls, which is why chime.wav
        // leads the list.
        assertEquals(listOf("chime.wav", "announcement.wav", "announcement.wav", "chime.wav"), audioPlayed())
    }

    @Test fun theAdhanPlaysAtAPrayerTimeOfTheScreensCityAndTimesAreFetchedEachDay() {
        val player = start()
        waitFor { logs("Prayer times for Riyadh").isNotEmpty() }
        // The Maghrib time is "HH:mm", so its first two characters give the hour and its last two
        // the minute.
        val maghrib = NoorApi.fetchPrayerTimes("Riyadh", "Saudi Arabia")!!.getValue("Maghrib")
        player.checkSchedule(Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, maghrib.take(2).toInt()); set(Calendar.MINUTE, maghrib.takeLast(2).toInt())
        })
        assertEquals(0f, contentVolume(player))
        runUntil { contentVolume(player) == 0.6f }
        assertEquals(listOf("adhan.wav"), audioPlayed())
        // A day later dayOf no longer matches prayerDay, so checkSchedule fetches the times again
        // and a second log line appears.
        player.checkSchedule(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) })
        waitFor { logs("Prayer times for Riyadh").size == 2 }
    }
}
