/*
 * Waits two seconds on the splash layout, then reads screen_code from the noor_player preferences
 * and opens NativePlayerActivity when it holds text, RegisterActivity when it is null or blank.
 * The next screen fades in, and finish removes the splash so Back never returns to it.
 */
package com.ralvovia.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

/** Launcher screen: shows the logo, then the player when a screen code is saved, else Register. */
class SplashActivity : AppCompatActivity() {

    companion object {
        private const val SPLASH_MS = 2000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        Handler(Looper.getMainLooper()).postDelayed({
            val code = getSharedPreferences("noor_player", Context.MODE_PRIVATE).getString("screen_code", null)
            val next = if (code.isNullOrBlank()) RegisterActivity::class.java else NativePlayerActivity::class.java
            startActivity(Intent(this, next))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }, SPLASH_MS)
    }
}
