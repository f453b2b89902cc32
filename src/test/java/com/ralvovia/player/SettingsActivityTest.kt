/*
 * Opens the settings screen with NR-DEMO1 saved and drives its buttons. Saving checks and
 * normalizes the typed code before it restarts the player. A bad code only shows a toast, back
 * leaves without writing, and reset asks for confirmation before it wipes the preferences and goes
 * to Register.
 */
package com.ralvovia.player

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.ralvovia.player.databinding.ActivitySettingsBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private lateinit var activity: SettingsActivity
    private lateinit var views: ActivitySettingsBinding

    @Before fun open() {
        // The code is saved before the activity is built, so its input starts filled with that
        // code.
        saveCode("NR-DEMO1")
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        views = ActivitySettingsBinding.bind(activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }

    private fun prefs() = appContext.getSharedPreferences("noor_player", Context.MODE_PRIVATE)

    private fun nextScreen(): Intent = shadowOf(activity).nextStartedActivity

    @Test fun savingANewCodeRestartsThePlayerOnIt() {
        assertEquals("NR-DEMO1", views.settingsCodeInput.text.toString())
        views.settingsCodeInput.setText("empty")
        // The lowercase code without a prefix is saved as NR-EMPTY.
        views.saveBtn.performClick()
        assertEquals("NR-EMPTY", prefs().getString("screen_code", null))
        val next = nextScreen()
        assertEquals(NativePlayerActivity::class.java.name, next.component?.className)
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing player instead of
        // stacking a second player on them.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(activity.isFinishing)
    }

    @Test fun anEmptyOrTooShortCodeIsRefusedWithAToast() {
        for (code in listOf("", "x")) {
            views.settingsCodeInput.setText(code)
            views.saveBtn.performClick()
            // The blank code and the one-character code get the same toast.
            assertEquals("كود غير صحيح", ShadowToast.getTextOfLatestToast())
            // Cleared after each round so that the next round reads only its own toast.
            ShadowToast.reset()
        }
        // Neither refusal touched the saved code.
        assertEquals("NR-DEMO1", prefs().getString("screen_code", null))
        assertFalse(activity.isFinishing)
    }

    @Test fun backClosesSettings() {
        views.backBtn.performClick()
        assertTrue(activity.isFinishing)
        assertEquals("NR-DEMO1", prefs().getString("screen_code", null))
    }

    @Test fun resetAfterConfirmingClearsEverythingAndOpensRegister() {
        // An unrelated key shows that reset clears the whole preferences file and not just
        // screen_code.
        prefs().edit().putString("other", "x").commit()
        views.resetBtn.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the work that the confirm button posts run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs().all.isEmpty())
        assertEquals(RegisterActivity::class.java.name, nextScreen().component?.className)
        assertTrue(activity.isFinishing)
    }
}
