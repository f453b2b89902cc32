/*
 * Collects a screen code, normalizes it, stores it, then hands off to NativePlayerActivity. The
 * code is uppercased and given the NR- prefix if it lacks one. It is rejected when nothing follows
 * the prefix or when it is too short. Accepted codes are saved under "screen_code" in the
 * "noor_player" preferences, and the activity finishes after a short delay.
 */
package com.ralvovia.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class RegisterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // Immersive-sticky mode shows the bars briefly on a swipe and then hides them again.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )

        val codeInput      = findViewById<EditText>(R.id.codeInput)
        val connectBtn     = findViewById<Button>(R.id.connectBtn)
        val connectProgress = findViewById<ProgressBar>(R.id.connectProgress)
        val errorText      = findViewById<TextView>(R.id.errorText)
        val versionText    = findViewById<TextView>(R.id.versionText)

        versionText.text = "v1.0.0"
        // The field starts with the prefix and the cursor after it, so the user types only the
        // suffix.
        codeInput.setText("NR-")
        codeInput.setSelection(codeInput.text.length)

        // ── Clear error on focus ─────────────────────────────────────
        codeInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) errorText.visibility = View.GONE
        }

        connectBtn.setOnClickListener {
            errorText.visibility = View.GONE

            // Example: " ab12 " becomes "AB12" and then "NR-AB12", which is 7 characters and
            // accepted. "nr-x" becomes "NR-X", which keeps its own prefix but has only 4
            // characters and fails the length check.
            var code = codeInput.text.toString().trim().uppercase()
            // Make sure the code carries the NR- prefix
            if (!code.startsWith("NR-")) code = "NR-$code"

            // A blank entry is also caught here, because prefixing it yields exactly "NR-".
            if (code == "NR-") {
                errorText.text = "أدخل كود الشاشة بعد NR-"
                errorText.visibility = View.VISIBLE
                return@setOnClickListener
            }

            // Every code now starts with the 3-character "NR-", so this requires at least two
            // characters after the prefix.
            if (code.length < 5) {
                errorText.text = "كود غير صحيح — يجب أن يكون على الأقل 5 أحرف"
                errorText.visibility = View.VISIBLE
                return@setOnClickListener
            }

            // Disable input + show spinner
            connectBtn.visibility      = View.INVISIBLE
            // Hiding the button and disabling the field block a second tap during the 600 ms
            // delay.
            connectProgress.visibility = View.VISIBLE
            codeInput.isEnabled        = false

            // Save code
            getSharedPreferences("noor_player", Context.MODE_PRIVATE)
                .edit().putString("screen_code", code).apply()

            // Go to player
            connectBtn.postDelayed({
                // apply() writes to disk asynchronously but updates the in-memory preferences at
                // once, so the player can read the code immediately. finish() keeps Back from
                // returning to this screen.
                startActivity(Intent(this, NativePlayerActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }, 600)
        }

    }
}
