package com.ralvovia.player

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.robolectric.Shadows.shadowOf

val appContext: Context get() = RuntimeEnvironment.getApplication()

fun saveCode(code: String?) {
    appContext.getSharedPreferences("noor_player", Context.MODE_PRIVATE).edit().putString("screen_code", code).commit()
}

/** Runs the main looper until cond holds, while the app's background threads work in real time. */
fun waitFor(timeoutMs: Long = 15_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "Condition not met in ${timeoutMs}ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Moves Robolectric's clock on in small steps, so that the player's own threads keep pace. */
fun runFor(ms: Long) {
    repeat((ms / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(3)
    }
}
