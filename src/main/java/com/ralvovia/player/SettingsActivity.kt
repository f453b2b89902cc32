/*
 * Lets the user view, change or reset the screen code kept in the private "noor_player"
 * preferences, in a fullscreen immersive window. Save normalizes the typed code, rejects it if too
 * short, then stores it and opens NativePlayerActivity. Reset asks for confirmation, clears the
 * preferences and opens RegisterActivity. Back only closes this screen.
 */
package com.ralvovia.player

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        val prefs = getSharedPreferences("noor_player", MODE_PRIVATE)
        // A missing key yields an empty string, so the input field starts blank.
        val currentCode = prefs.getString("screen_code", "") ?: ""

        val codeInput = findViewById<EditText>(R.id.settingsCodeInput)
        val saveBtn = findViewById<Button>(R.id.saveBtn)
        val backBtn = findViewById<Button>(R.id.backBtn)
        val resetBtn = findViewById<Button>(R.id.resetBtn)
        val versionText = findViewById<TextView>(R.id.settingsVersionText)

        codeInput.setText(currentCode)
        versionText.text = "Noor Player v1.0.0"

        saveBtn.setOnClickListener {
            // The code is trimmed and upper-cased, and "NR-" is prepended when absent. For
            // example, " ab " becomes "NR-AB" (length 5, accepted), while "a" becomes "NR-A" and
            // empty input becomes "NR-" (both rejected).
            var code = codeInput.text.toString().trim().uppercase()
            if (!code.startsWith("NR-")) code = "NR-$code"
            if (code.length < 5) {
                Toast.makeText(this, "كود غير صحيح", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            prefs.edit().putString("screen_code", code).apply()
            Toast.makeText(this, "تم الحفظ", Toast.LENGTH_SHORT).show()
            // CLEAR_TOP removes any activities above an existing player instance in the task, so
            // the user does not return here.
            startActivity(Intent(this, NativePlayerActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            })
            finish()
        }

        backBtn.setOnClickListener { finish() }

        resetBtn.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("إعادة تعيين")
                .setMessage("سيتم حذف كود الشاشة وإعادة التسجيل. متأكد؟")
                .setPositiveButton("نعم") { _, _ ->
                    prefs.edit().clear().apply()
                    startActivity(Intent(this, RegisterActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                    finish()
                }
                .setNegativeButton("لا", null)
                .show()
        }
    }
}
