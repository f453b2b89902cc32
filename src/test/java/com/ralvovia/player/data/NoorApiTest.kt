/*
 * Calls NoorApi against a stub copy whose data the test edits between calls, to check how the
 * server's answers map to results. It covers player data for known and unknown codes, each
 * heartbeat result in turn, and the JSON body sent with screen logs.
 */
package com.ralvovia.player.data

import com.ralvovia.player.StubCopy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoorApiTest {
    private val stubCopy = StubCopy()
    private val stub = stubCopy.stub

    @After fun tearDown() = stubCopy.close()

    @Test fun playerDataIsReadForAKnownCodeAndNullForAnUnknownOne() {
        val player = NoorApi.fetchPlayerData("NR-DEMO1")!!
        assertEquals("scr-1", player.screen.id)
        // The playlist keeps the data's order; positions are not sorted here.
        assertEquals(listOf(3, 1, 2), player.playlist.map { it.position })
        assertEquals(2, player.playlist[1].repeat_count)
        // The stub answers 404 for an unknown code, which gives null.
        assertNull(NoorApi.fetchPlayerData("NR-NOPE"))
    }

    @Test fun eachHeartbeatAnswerIsTold() {
        assertEquals(NoorApi.HEARTBEAT_OK, NoorApi.sendHeartbeat("NR-DEMO1", "dev-1").code)
        assertEquals(NoorApi.HEARTBEAT_DELETED, NoorApi.sendHeartbeat("NR-NOPE", "dev-1").code)
        // dev-1 took the code in the first call, so another device gets 409, which is reported as
        // a conflict.
        assertEquals(NoorApi.HEARTBEAT_CONFLICT, NoorApi.sendHeartbeat("NR-DEMO1", "dev-2").code)

        // This fetch records the current data, so an edit after it counts as changed.
        NoorApi.fetchPlayerData("NR-DEMO1")
        stubCopy.editData("\"Lobby\"", "\"Lobby 2\"")
        assertEquals(NoorApi.HEARTBEAT_FORCE_REFRESH, NoorApi.sendHeartbeat("NR-DEMO1", "dev-1").code)

        stubCopy.editData("\"sync_start_at\": null", "\"sync_start_at\": \"2026-12-17T10:00:00Z\"")
        // The stub's answer here also carries force_refresh, since the data changed after the last
        // fetch, yet the result is SYNC_PLAY.
        assertEquals(NoorApi.HeartbeatResult(NoorApi.HEARTBEAT_SYNC_PLAY, "2026-12-17T10:00:00Z"), NoorApi.sendHeartbeat("NR-DEMO1", "dev-1"))

        stub.close()
        // With the server stopped, the call reports an error instead of throwing.
        assertEquals(NoorApi.HEARTBEAT_ERROR, NoorApi.sendHeartbeat("NR-DEMO1", "dev-1").code)
    }

    @Test fun screenLogsCarryEventsAndStateWithNulls() {
        val event = ScreenLogger.LogEvent("video_error", "error", "فشل \"x\"", mapOf("code" to 4001, "url" to null))
        NoorApi.sendScreenLogs("NR-DEMO1", "dev-1", listOf(event), mapOf("state" to "playing", "current_media_id" to null))
        val body = stub.screenLogs.single()
        // Null entries are left out of both details and state, and quotes in the message are
        // escaped.
        assertTrue(body, body.startsWith("""{"code":"NR-DEMO1","device_id":"dev-1","events":[{"event_type":"video_error","level":"error","message":"فشل \"x\"","details":{"code":4001},"timestamp":""""))
        // The timestamp is written as UTC to the second, ending in Z.
        assertTrue(body, Regex(""""timestamp":"\d{4}-\d\d-\d\dT\d\d:\d\d:\d\dZ"}],"state":\{"state":"playing"}}""").containsMatchIn(body))
    }
}
