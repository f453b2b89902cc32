/*
 * Types a code on the register screen and presses connect, then checks that a good code is
 * normalized and saved before the player opens. An empty or short code must show an error and
 * leave both the preferences and the activity as they were.
 */
package com.ralvovia.player

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.ralvovia.player.databinding.ActivityRegisterBinding
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private fun connect(typed: String): Pair<RegisterActivity, ActivityRegisterBinding> {
        // A fresh activity for each call, so each refusal test starts with nothing saved.
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // The content view's first child is the inflated layout, so bind() finds its views there.
        val views = ActivityRegisterBinding.bind(activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        views.codeInput.setText(typed)
        views.connectBtn.performClick()
        // Moves Robolectric's clock 600 ms so that work the click posts with a delay gets to run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return activity to views
    }

    private fun savedCode() = appContext.getSharedPreferences("noor_player", Context.MODE_PRIVATE).getString("screen_code", null)

    private fun assertRefused(typed: String, error: String) {
        val (activity, views) = connect(typed)
        assertEquals(View.VISIBLE, views.errorText.visibility)
        assertEquals(error, views.errorText.text.toString())
        assertNull(savedCode())
        assertFalse(activity.isFinishing)
    }

    @Test fun aGoodCodeIsSavedWithItsPrefixAndOpensThePlayer() {
        // Surrounding spaces are trimmed, the letters are upper-cased and the NR- prefix is added:
        // " demo1 " becomes NR-DEMO1.
        val (activity, _) = connect(" demo1 ")
        assertEquals("NR-DEMO1", savedCode())
        assertEquals(NativePlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    /**
     * A code that holds only the prefix counts as empty.
     */
    @Test fun anEmptyCodeIsRefused() = assertRefused("NR-", "أدخل كود الشاشة بعد NR-")

    /**
     * A single character gets a different message from an empty code.
     */
    @Test fun aTooShortCodeIsRefused() = assertRefused("a", "كود غير صحيح — يجب أن يكون على الأقل 5 أحرف")

}
