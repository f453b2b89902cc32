/*
 * Inflates and binds the generated view bindings for the player, register and settings layouts. It
 * checks that their fields point at the right views, and that binding a view without the required
 * children throws an error that names the missing view.
 */
package com.ralvovia.player

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ralvovia.player.databinding.ActivityPlayerBinding
import com.ralvovia.player.databinding.ActivityRegisterBinding
import com.ralvovia.player.databinding.ActivitySettingsBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewBindingsTest {

    @Test fun eachBindingFindsItsViewsInItsLayout() {
        val inflater = LayoutInflater.from(appContext)
        val player = ActivityPlayerBinding.inflate(inflater)
        // Both pairs of views are nested in the layout, not siblings.
        assertSame(player.webViewContainer, player.webView.parent)
        assertSame(player.offlineOverlay, player.offlineText.parent)
        val parent = FrameLayout(appContext)
        // With attachToParent true, the inflated root is added to the given parent.
        val register = ActivityRegisterBinding.inflate(inflater, parent, true)
        assertSame(parent, register.root.parent)
        assertEquals(R.id.connectProgress, register.connectProgress.id)
        // Binding an already inflated root finds the same views as inflating.
        val settings = ActivitySettingsBinding.bind(ActivitySettingsBinding.inflate(inflater).root)
        assertEquals(R.id.settingsVersionText, settings.settingsVersionText.id)
    }

    @Test fun aLayoutWithoutABoundViewIsNamedInTheError() {
        val error = assertThrows(NullPointerException::class.java) { ActivityPlayerBinding.bind(FrameLayout(appContext)) }
        // The message gives the missing view's full resource name.
        assertEquals("Missing required view with ID: com.ralvovia.player:id/offlineOverlay", error.message)
    }
}
