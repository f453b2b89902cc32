/*
 * Starts the splash from the launcher intent and checks where it goes after two seconds of
 * Robolectric time: to Register when no screen code is saved, otherwise to the player.
 */
package com.ralvovia.player

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun screenAfterSplash(): String? {
        val launch = appContext.packageManager.getLaunchIntentForPackage(appContext.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Two seconds on Robolectric's clock is enough for the splash to finish and start the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test fun opensRegisterWhenNoCodeIsSaved() {
        // Robolectric gives each test fresh preferences, so no code is saved here.
        assertEquals(RegisterActivity::class.java.name, screenAfterSplash())
    }

    @Test fun opensThePlayerWhenACodeIsSaved() {
        saveCode("NR-DEMO1")
        assertEquals(NativePlayerActivity::class.java.name, screenAfterSplash())
    }
}
