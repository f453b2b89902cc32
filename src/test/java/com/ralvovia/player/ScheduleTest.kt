/*
 * Checks when an audio overlay, the adhan and a visual campaign are due at a given minute. Each
 * check uses fixed prayer timings and calendars from the at helper. The checks cover matching to
 * the exact minute, operating windows, weekdays, screen selection, time slots and repeat
 * frequency, plus the priority order of campaigns.
 */
package com.ralvovia.player

import com.ralvovia.player.data.AudioOverlay
import com.ralvovia.player.data.PrayerSettings
import com.ralvovia.player.data.VisualCampaign
import org.junit.Assert.assertEquals
import java.util.Calendar
import org.junit.Test

/** When audio overlays, the adhan and visual campaigns are due. */
class ScheduleTest {
    /**
     * Prayer times as HH:mm strings keyed by prayer name, which is the form the due checks take.
     */
    private val timings = mapOf("Fajr" to "05:10", "Dhuhr" to "11:50", "Asr" to "15:05", "Maghrib" to "17:30", "Isha" to "19:00")

    /**
     * One overlay carries every mode's fields and only the mode changes: 08:30 for fixed times,
     * every 15 minutes within 08:00–10:00 for interval, and Dhuhr for after-prayer.
     */
    private fun overlay(mode: String, days: List<String>? = null) = AudioOverlay("o", "O", mode, times = listOf("08:30"), days = days,
        interval_minutes = 15, operating_start = "08:00", operating_end = "10:00", after_prayer_targets = listOf("Dhuhr"))

    private fun dueAt(overlay: AudioOverlay, vararg times: Calendar) = times.map { overlay.isDue(it, timings) }

    @Test fun fixedTimesAreDueAtEachOfTheirTimesOnly() =
        assertEquals(listOf(true, false), dueAt(overlay("fixed_times"), at(18, 8, 30), at(18, 8, 31)))

    @Test fun intervalsCountFromTheStartWithinTheOperatingWindow() = assertEquals(listOf(true, false, true, false, false),
        dueAt(overlay("interval"), at(18, 8, 0), at(18, 8, 20), at(18, 10, 0), at(18, 10, 15), at(18, 7, 45)))

    @Test fun afterPrayerIsDueTheGivenMinutesAfterEachTargetOnceTimesAreKnown() {
        // 11:55, five minutes after Dhuhr's 11:50, is due; Dhuhr itself is not, and 15:10, five
        // minutes after Asr, is not due because Asr is not a target.
        assertEquals(listOf(true, false, false), dueAt(overlay("after_prayer"), at(18, 11, 55), at(18, 11, 50), at(18, 15, 10)))
        // Without known timings, an after-prayer overlay is never due.
        assertEquals(false, overlay("after_prayer").isDue(at(18, 11, 55), null))
    }

    @Test fun overlaysAreDueOnlyOnTheirDays() =
        assertEquals(listOf(true, false), dueAt(overlay("fixed_times", listOf("friday")), at(18, 8, 30), at(19, 8, 30)))

    @Test fun theAdhanIsDueAtEachPrayerWhenEnabledForTheScreen() {
        fun settings(enabled: Boolean = true, screens: List<String>? = null) = PrayerSettings(null, null, adhan_enabled = enabled,
            adhan_url = "adhan.mp3", prayer_image_url = null, prayer_screen_message = null, selected_screens = screens)
        val due = listOf(settings(), settings(screens = listOf("s-1")), settings(screens = listOf("s-2")), settings(enabled = false))
            .map { it.isAdhanDue("s-1", at(18, 17, 30), timings) }
        assertEquals(listOf(true, true, false, false), due)
        // Only Maghrib's own minute counts: 17:31 is not due.
        assertEquals(false, settings().isAdhanDue("s-1", at(18, 17, 31), timings))
    }

    private fun campaign(days: List<String>? = null, slots: List<String>? = null, frequency: Int = 0) =
        VisualCampaign("c", "C", time_slots = slots, days = days, frequency_minutes = frequency)

    @Test fun campaignsAreDueOnTheirDaysInsideTheirTimeSlots() {
        val campaign = campaign(listOf("friday"), listOf("09:00-12:00", "18:00-20:00"))
        // 19:59 is inside its slot, while 12:00 is not, so a slot's end is excluded; 15:00 lies
        // between slots and day 19 is not a Friday; with no days or slots the campaign is due even
        // at 03:00.
        assertEquals(listOf(true, true, false, false, false, true),
            listOf(at(18, 9, 0), at(18, 19, 59), at(18, 12, 0), at(18, 15, 0), at(19, 10, 0)).map { campaign.isDue(it, null, false) } +
                campaign().isDue(at(19, 3, 0), null, false))
    }

    @Test fun aCampaignShowsOncePerPassOrOncePerFrequency() {
        // With no frequency, the third argument alone decides the result: false gives due and true
        // gives not due.
        assertEquals(listOf(true, false), listOf(false, true).map { campaign().isDue(at(18, 9, 0), null, it) })
        val shown = at(18, 9, 0).timeInMillis
        // With a 30-minute frequency and the last showing at 09:00, 09:29 is not due and 09:30 is,
        // although the third argument is true.
        assertEquals(listOf(false, true), listOf(at(18, 9, 29), at(18, 9, 30)).map { campaign(frequency = 30).isDue(it, shown, true) })
    }

    /**
     * Sorts by descending priority, so 9 comes before 5 and 5 before 1.
     */
    @Test fun theHighestPriorityComesFirst() = assertEquals(listOf("c-9", "c-5", "c-1"),
        listOf(1, 9, 5).map { VisualCampaign("c-$it", "C", priority = it) }.sortedWith(CampaignPriorityComparator()).map { it.id })
}
