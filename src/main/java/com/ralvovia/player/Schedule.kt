package com.ralvovia.player

import com.ralvovia.player.data.AudioOverlay
import com.ralvovia.player.data.PrayerSettings
import com.ralvovia.player.data.VisualCampaign

import java.util.Calendar
import java.util.Locale

/** The prayers that bring the adhan, by their keys in the prayer timings. */
private val PRAYERS = listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha")

/** The minute of the day that "HH:mm" names: 90 for "01:30". */
private fun minuteOf(time: String) = time.substringBefore(':').trim().toInt() * 60 + time.substringAfter(':').take(2).toInt()

private val Calendar.minuteOfDay get() = get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE)

/** True on each of days (lowercase English names), and on every day when there are none. */
internal fun isOnDay(days: List<String>?, now: Calendar) =
    days.isNullOrEmpty() || now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)?.lowercase() in days

/** Whether the overlay is due in the minute of now by its schedule_mode; prayerTimes as NoorApi.fetchPrayerTimes gives them. */
internal fun AudioOverlay.isDue(now: Calendar, prayerTimes: Map<String, String>?): Boolean {
    if (!isOnDay(days, now)) return false
    val minute = now.minuteOfDay
    return when (schedule_mode) {
        "fixed_times" -> times.orEmpty().any { minuteOf(it) == minute }
        "interval" -> {
            val start = minuteOf(operating_start)
            interval_minutes > 0 && minute in start..minuteOf(operating_end) && (minute - start) % interval_minutes == 0
        }
        "after_prayer" -> after_prayer_targets.orEmpty().any { prayer ->
            prayerTimes?.get(prayer)?.let { (minuteOf(it) + after_prayer_minutes) % 1440 == minute } == true
        }
        else -> false
    }
}

/** Whether the adhan is due in the minute of now on the screen screenId: at one of the five prayers, when enabled for it. */
internal fun PrayerSettings.isAdhanDue(screenId: String, now: Calendar, prayerTimes: Map<String, String>?) =
    adhan_enabled && !adhan_url.isNullOrBlank() && (selected_screens.isNullOrEmpty() || screenId in selected_screens) &&
        PRAYERS.any { prayer -> prayerTimes?.get(prayer)?.let { minuteOf(it) == now.minuteOfDay } == true }

/**
 * Whether the campaign may show at now: on its days, inside one of its time_slots ("HH:mm-HH:mm", all
 * day when none), and not shown in the last frequency_minutes (lastShown in ms), or with 0 minutes
 * not yet shown in this pass through the playlist.
 */
internal fun VisualCampaign.isDue(now: Calendar, lastShown: Long?, shownThisPass: Boolean) = isOnDay(days, now) &&
    (time_slots.isNullOrEmpty() || time_slots.any { now.minuteOfDay in minuteOf(it.substringBefore('-')) until minuteOf(it.substringAfter('-')) }) &&
    if (frequency_minutes > 0) lastShown == null || now.timeInMillis - lastShown >= frequency_minutes * 60_000L else !shownThisPass
