/*
 * Runs the player activity in Robolectric against a fresh stub copy and checks how it reacts to
 * heartbeat answers, stopping, network loss, the keep-alive service and the menu key. A test
 * changes the stub's next answers by editing screens.json in the middle of a run. The TestSupport
 * helpers decide how time passes: waitFor moves only real time, while runUntil and runFor also
 * move Robolectric's clock, which the app's timers need to fire.
 */
package com.ralvovia.player

import android.app.Application
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.net.ServerSocket

/** The player's service side: heartbeat, screen logs, network watchdog, keep-alive and the settings key. */
@RunWith(RobolectricTestRunner::class)
class PlayerServicesTest {
    /**
     * A new temporary copy of stubs/ for each test instance, with the app's server settings
     * already pointed at it; tearDown stops its server and deletes the copy.
     */
    private val stubCopy = StubCopy()

    @After fun tearDown() = stubCopy.close()

    /**
     * Reads the same preferences file and key that startPlayer writes, so null means the code was
     * cleared.
     */
    private fun savedCode() = appContext.getSharedPreferences("noor_player", Context.MODE_PRIVATE).getString("screen_code", null)

    /**
     * Playback is taken to have started once the player view has a player attached.
     */
    private fun videoPlaying(player: NativePlayerActivity) = player.playerView.player != null

    @Test fun aScreenDeletedOnTheServerGoesBackToRegisterAtTheNextHeartbeat() {
        val player = startPlayer().get()
        runFor(1000)
        // Renames only the first NR-DEMO1 in the data; the stub answers 404 to a heartbeat for a
        // code it cannot find.
        stubCopy.editData("NR-DEMO1", "NR-GONE")
        // With the one second already run, this brings Robolectric's clock to a full minute, the
        // span in which the test expects a heartbeat.
        runFor(59_000)
        assertEquals(RegisterActivity::class.java.name, shadowOf(player).nextStartedActivity.component?.className)
        assertNull(savedCode())
        assertTrue(player.isFinishing)
    }

    @Test fun aForceRefreshPlaysTheChangedPlaylist() {
        val player = startPlayer().get()
        // Waiting for playback first makes sure the stub has recorded the data the player fetched;
        // an edit made before the fetch would be fetched already and flag no refresh.
        waitFor { videoPlaying(player) }
        // The stub now finds the stored fetch different from the file, so it adds force_refresh to
        // the next heartbeat answer.
        stubCopy.editData("\"repeat_count\": 2", "\"repeat_count\": 3")
        runUntil { player.repeatLeft == 3 }
    }

    @Test fun aSyncCommandRestartsThePlaylistFromItsFirstItem() {
        // Lengthens item m-2 to 300 s so that an image stays on screen long enough for the sync to
        // be seen interrupting it.
        stubCopy.editData("\"duration_seconds\": 5, \"media_id\": \"m-2\"", "\"duration_seconds\": 300, \"media_id\": \"m-2\"")
        val player = startPlayer().get()
        runUntil { player.imageView.visibility == View.VISIBLE }
        // The stub passes a non-null sync_start_at through in its heartbeat answer.
        stubCopy.editData("\"sync_start_at\": null", "\"sync_start_at\": \"2026-01-01T00:00:00Z\"")
        runUntil { videoPlaying(player) }
        runFor(60_000)
        assertEquals(View.VISIBLE, player.imageView.visibility)
    }

    @Test fun screenLogsCarryTheStartAndThePlayingItemWhenThePlayerStops() {
        val controller = startPlayer()
        waitFor { videoPlaying(controller.get()) }
        // The logs are expected to be sent when the activity is torn down, and single() also fails
        // if more than one body arrives.
        controller.pause().stop().destroy()
        waitFor { stubCopy.stub.screenLogs.isNotEmpty() }
        val sent = stubCopy.stub.screenLogs.single()
        assertTrue(sent, "\"event_type\":\"app_start\"" in sent && "\"current_media_name\":\"Intro video\"" in sent)
    }

    @Test fun theOfflineOverlayShowsALossEachAttemptAndHidesOnRestore() {
        connectNetwork()
        val player = startPlayer().get()
        // The ping address changes only after the watchdog reports that it started online, so the
        // overlay comes from a loss seen while it runs.
        waitFor { ShadowLog.getLogsForTag("NoorNetWatchdog").any { it.msg == "Watchdog started. Online: true" } }
        // Normally nothing listens on port 1 on loopback, so each probe fails to connect.
        System.setProperty("noor.ping", "http://127.0.0.1:1/generate_204")
        runUntil { player.binding.offlineOverlay.visibility == View.VISIBLE }
        assertEquals("لا يوجد اتصال بالإنترنت", player.binding.offlineText.text.toString())
        runUntil { player.binding.offlineText.text.startsWith("محاولة 1: ") }
        // Resets noor.ping to the stub's /generate_204, which answers 204, so the next probe
        // succeeds.
        stubCopy.stub.useForApp()
        runUntil { player.binding.offlineOverlay.visibility == View.GONE }
    }

    @Test fun theWatchdogStartsOnTheMainThreadWithoutWaitingForAProbeThatHangs() {
        connectNetwork()
        // A listening socket with a backlog of one that never accepts or replies, so a probe to it
        // hangs; use closes it at the end.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty("noor.ping", "http://127.0.0.1:${silent.localPort}/generate_204")
            val watchdog = NetworkWatchdog(appContext, object : NetworkWatchdog.NetworkStateListener {
                override fun onNetworkLost() {}
                override fun onNetworkRestored() {}
                override fun onRecoveryAttempt(attemptNumber: Int, action: String) {}
            })
            val began = System.currentTimeMillis()
            watchdog.start()
            // start() has to return within a second on the calling thread even though the probe
            // never gets an answer.
            assertTrue(System.currentTimeMillis() - began < 1000)
            watchdog.stop()
        }
    }

    @Test fun theKeepAliveServiceRunsWithItsNotificationWhileThePlayerRuns() {
        val controller = startPlayer()
        val app = appContext as Application
        assertEquals(PlayerKeepAliveService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        val service = Robolectric.buildService(PlayerKeepAliveService::class.java).create().get()
        // The foreground notification's tap intent has to open the splash.
        val tap = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component?.className)
        service.onTaskRemoved(null)
        assertEquals(SplashActivity::class.java.name, shadowOf(service).nextStartedActivity.component?.className)
        controller.get().finish()
        // Finishing and destroying the player is expected to stop the service.
        controller.destroy()
        assertEquals(PlayerKeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test fun theMenuKeyOpensSettingsWhereANewCodeRestartsThePlayerOnIt() {
        val player = startPlayer().get()
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        // Each following screen is built from the intent that the previous one started, just as
        // the system would launch it.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(player).nextStartedActivity).setup().get()
        settings.findViewById<EditText>(R.id.settingsCodeInput).setText("NR-EMPTY")
        settings.findViewById<Button>(R.id.saveBtn).performClick()
        val next = Robolectric.buildActivity(NativePlayerActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        waitFor { next.messageText.text.toString() == "أهلاً بكم" }
    }
}
