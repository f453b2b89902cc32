/*
 * Shows download progress on the activity's badge, with each call posting its view changes to the
 * activity handler. A call with done below total shows a count and makes the badge visible. Any
 * other call shows the completion text and schedules a fade three seconds later.
 */
package com.ralvovia.player

import android.util.Log
import android.view.View

/** Progress reporter — shows badge while downloading, shows a completion message at end, then fades it out. */
internal class DownloadProgressCallback(
    private val activity: NativePlayerActivity
) : (Int, Int, String) -> Unit {
    override fun invoke(done: Int, total: Int, name: String) {
        Log.d("NativePlayer", "Download: $done/$total — $name")
        activity.handler.post {
            if (done < total) {
                activity.downloadBadge.text = "تم تحميل $done من $total عنصر"
                activity.downloadBadge.visibility = View.VISIBLE
            } else {
                activity.downloadBadge.text = "✓ تم تحميل كل المحتوى ($total عنصر)"
                activity.handler.postDelayed({
                    activity.downloadBadge.animate().alpha(0f).setDuration(1000).withEndAction {
                        activity.downloadBadge.visibility = View.GONE
                        // Alpha is restored after hiding so a later progress call shows an opaque
                        // badge rather than an invisible one.
                        activity.downloadBadge.alpha = 1f
                    }.start()
                }, 3000)
            }
        }
    }
}
