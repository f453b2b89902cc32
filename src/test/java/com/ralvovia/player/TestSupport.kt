package com.ralvovia.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.ralvovia.player.stub.PlayerApiStub
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Calendar
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

val appContext: Context get() = RuntimeEnvironment.getApplication()

fun saveCode(code: String?) {
    appContext.getSharedPreferences("noor_player", Context.MODE_PRIVATE).edit().putString("screen_code", code).commit()
}

/** Saves the screen code and starts the player on it, as Register leaves it. */
fun startPlayer(code: String = "NR-DEMO1"): ActivityController<NativePlayerActivity> {
    saveCode(code)
    return Robolectric.buildActivity(NativePlayerActivity::class.java).setup()
}

/** A minute of December 2026 in the device's time zone; the 18th is a Friday. */
fun at(day: Int, hour: Int, minute: Int): Calendar = Calendar.getInstance().apply { clear(); set(2026, Calendar.DECEMBER, day, hour, minute) }

/** Gives the device's active network internet, as a connected screen has it. */
fun connectNetwork() {
    val network = appContext.getSystemService(ConnectivityManager::class.java)
    shadowOf(network).setNetworkCapabilities(network.activeNetwork,
        ShadowNetworkCapabilities.newInstance().apply { shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
}

/** The stand-in over a copy of stubs/, so that a test can change its data; the sample screen's campaigns are left out unless asked for. */
class StubCopy(campaigns: Boolean = false) : AutoCloseable {
    private val dir: File = Files.createTempDirectory("stubs").toFile().also { File("stubs").copyRecursively(it, true) }
    val stub = PlayerApiStub(dir).useForApp()

    init {
        if (!campaigns) editData("\"visual_campaigns\"", "\"no_campaigns\"")
    }

    fun editData(from: String, to: String) = File(dir, "screens.json").let { it.writeText(it.readText().replaceFirst(from, to)) }

    override fun close() {
        stub.close()
        dir.deleteRecursively()
    }
}

/** Runs the main looper until cond holds, while the app's background threads work in real time. */
fun waitFor(cond: () -> Boolean) = waitWhile(cond) { shadowOf(Looper.getMainLooper()).idle() }

/** Moves Robolectric's clock on in 50 ms steps until cond holds, letting the app's threads keep pace. */
fun runUntil(cond: () -> Boolean) = waitWhile(cond) { step() }

fun runFor(ms: Long) = repeat((ms / 50).toInt()) { step() }

private fun step() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    Thread.sleep(3)
}

private fun waitWhile(cond: () -> Boolean, work: () -> Unit) {
    val end = System.currentTimeMillis() + 20_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "Condition not met in 20 s" }
        work()
        Thread.sleep(5)
    }
}
