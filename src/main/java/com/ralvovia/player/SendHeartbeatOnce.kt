package com.ralvovia.player

import com.ralvovia.player.data.NoorApi

/** Sends one heartbeat for this screen and returns the result. */
internal suspend fun NativePlayerActivity.sendHeartbeatOnce(): NoorApi.HeartbeatResult {
    // One call per invocation, using this activity's screenCode and deviceId.
    return NoorApi.sendHeartbeat(screenCode, deviceId)
}
