package com.ralvovia.player

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.ralvovia.player.stub.PlayerApiStub
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * The app's start under Robolectric, its host here: launches the splash as the launcher does,
 * types the code of -Dnoor.code (default NR-DEMO1, a screen of stubs/screens.json) on Register,
 * presses connect and lets the player run -Dnoor.minutes (default 1) on Robolectric's clock against
 * the stand-in in stubs/, then closes it. Prints the app's log and the screen logs the stand-in received; saves a PNG of each screen under target/screens.
 * Left out of the plain test run: mvn test -Dtest=RunPlayer
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class RunPlayer {

    @Test fun run() {
        PlayerApiStub().useForApp().use { stub ->
            println("Stand-in serving stubs/ at ${stub.url}")
            connectNetwork()
            val launch = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)!!
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
            save(splash, "1-splash")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

            val register = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            register.findViewById<EditText>(R.id.codeInput).setText(System.getProperty("noor.code", "NR-DEMO1"))
            save(register, "2-register")
            register.findViewById<Button>(R.id.connectBtn).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

            val controller = Robolectric.buildActivity(NativePlayerActivity::class.java, shadowOf(register).nextStartedActivity).setup()
            val player = controller.get()
            waitFor { player.downloadBadge.text.isNotEmpty() || player.messageText.text.isNotEmpty() }
            save(player, "3-player-start")
            runFor(System.getProperty("noor.minutes", "1").toLong() * 60_000)
            save(player, "4-player-after")
            player.finish()
            controller.pause().stop().destroy()
            waitFor { stub.screenLogs.isNotEmpty() }

            ShadowLog.getLogs().forEach { println("${it.tag}: ${it.msg}") }
            stub.screenLogs.forEach { println("Screen logs received: $it") }
        }
    }

    private fun save(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView as ViewGroup
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.path}")
    }
}
