/*
 * Logs each WebView JavaScript console message at debug level.
 */
package com.ralvovia.player

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/** Routes WebView JS console messages to Logcat. */
internal class JsConsoleWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Log.d("NativePlayer", "WebView JS: ${consoleMessage?.message()}")
        // Returning true tells the WebView the message was handled.
        return true
    }
}
