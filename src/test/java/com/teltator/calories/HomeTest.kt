/*
 * UI tests of the diary home screen. Each test launches the app through AppTest's launch with a
 * profile, meals and goals, then reads the shown texts or clicks week arrows, day cells and the
 * date picker dialog. The fields today and lastMonday are fixed when the class is built, and the
 * tests derive their meal times and day cells from them.
 */
package com.teltator.calories

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.util.Calendar
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {
    private val today = startOfDay(System.currentTimeMillis())

    // The Monday of the week before this one, and the day numbers of that week.
    private val lastMonday = Calendar.getInstance().apply {
        timeInMillis = today
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so (dow+5)%7 is the number of days since
        // Monday. For example, Wednesday (4) gives 2, and subtracting 7 more lands on last week's
        // Monday.
        add(Calendar.DAY_OF_YEAR, -((get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7)
        set(Calendar.HOUR_OF_DAY, 12)
    }.timeInMillis
    /**
     * Day i of last week, from Monday (0) to Sunday (6), at noon, so a one-hour clock shift still
     * leaves each time on its own date.
     */
    private fun lastWeek(i: Int) = lastMonday + i * 86_400_000L
    private fun dayNumber(at: Long) = Calendar.getInstance().apply { timeInMillis = at }.get(Calendar.DAY_OF_MONTH).toString()
    /**
     * The clickable node with that day-of-month number outside any dialog, which keeps date picker
     * cells out of the match.
     */
    private fun day(at: Long) = compose.onNode(hasText(dayNumber(at)) and hasClickAction() and !hasAnyAncestor(isDialog()))

    @Test
    fun diaryShowsTheSelectedDay() {
        val now = System.currentTimeMillis()
        launch(
            Profile(onboarded = true, lang = "en", rollover = false),
            listOf(meal("Pasta", now, 500, 20.0), meal("Soup", now - 1000, 300, 10.0), meal("Salad", daysAgo(1), 700)),
            Goals(kcal = 2000, proteinG = 150),
        )
        compose.onNodeWithText("Pasta").assertIsDisplayed()
        compose.onNodeWithText("Soup").assertIsDisplayed()
        compose.onNodeWithText("Salad").assertDoesNotExist()
        // 1200 is 2000 minus the 800 kcal eaten today (500+300), and 120 g is 150 minus 30 g of
        // protein.
        compose.onNodeWithText("1200").assertIsDisplayed()
        compose.onNodeWithText("800").assertIsDisplayed()
        compose.onNodeWithText("120 g").assertIsDisplayed()
    }

    @Test
    fun weekArrowsAndDayTapsChangeTheDay() {
        // The first meal sits at noon a week before today, and the second on last week's Monday.
        launch(meals = listOf(meal("Week ago", today - 7 * 86_400_000L + 43_200_000L, 400), meal("Monday", lastMonday, 300)))
        compose.onNodeWithContentDescription(l.later).assertIsNotEnabled()
        compose.onNodeWithContentDescription(l.earlier).performClick()
        compose.onNodeWithText("Week ago").assertIsDisplayed()
        // Taps a day of last week other than the one holding "Week ago". If that meal is on
        // Monday, Tuesday is tapped instead.
        day(if (lastWeek(0) == today - 7 * 86_400_000L + 43_200_000L) lastWeek(1) else lastWeek(0)).performClick()
        compose.onNodeWithText("Week ago").assertDoesNotExist()
        day(lastMonday).performClick()
        compose.onNodeWithText("Monday").assertIsDisplayed()
        compose.onNodeWithContentDescription(l.later).performClick()
        compose.onNodeWithText("Monday").assertDoesNotExist()
        // The days after today can't be picked.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            // today plus 36 hours is tomorrow. On Sunday the check is skipped, since tomorrow then
            // lies outside the shown week.
            compose.onNode(hasText(dayNumber(today + 36 * 3_600_000L)) and !hasAnyAncestor(isDialog())).assertIsNotEnabled()
        }
    }

    @Test
    fun datePickerPicksAPastDay() {
        val first = Calendar.getInstance().apply { timeInMillis = lastMonday; set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        launch(meals = listOf(meal("First", first, 400)))
        compose.onNodeWithContentDescription(l.earlier).performClick()
        compose.onNodeWithContentDescription(l.pickDate).performClick()
        // Matches the date picker cell whose text contains " 1, ", which is the first day of the
        // month.
        compose.onNode(hasText(" 1, ", substring = true) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText(l.choose).performClick()
        compose.onNodeWithText("First").assertIsDisplayed()
    }

    @Test
    fun dayRingsFollowTheirMarks() {
        launch(meals = listOf(meal("a", lastWeek(0), 1900), meal("b", lastWeek(1), 2150), meal("c", lastWeek(2), 2600)))
        compose.onNodeWithContentDescription(l.earlier).performClick()
        fun has(at: Long, color: Color) = hasColor(day(at), color)
        assertTrue(has(lastWeek(0), LightPalette.goodGreen))
        assertTrue(has(lastWeek(1), LightPalette.carbsAmber))
        assertTrue(has(lastWeek(2), LightPalette.proteinRed))
        // Thursday has no meals, so its ring has the line colour and no green.
        assertTrue(!has(lastWeek(3), LightPalette.goodGreen) && has(lastWeek(3), LightPalette.line))
    }

    @Test
    fun rolloverAddsYesterdaysShortfallWhenOn() {
        val meals = listOf(meal("Yesterday", daysAgo(1), 1500), meal("Today", System.currentTimeMillis(), 300))
        launch(Profile(onboarded = true, lang = "en", rollover = true), meals, Goals(kcal = 2000))
        // With rollover on, the goal shows as 2200, and 1900 is 2200 minus the 300 kcal eaten
        // today.
        compose.onNodeWithText("2200").assertIsDisplayed()
        compose.onNodeWithText("1900").assertIsDisplayed()
        // Closes the first launch before relaunching with rollover off.
        scenario!!.close()
        launch(Profile(onboarded = true, lang = "en", rollover = false), meals, Goals(kcal = 2000))
        compose.onNodeWithText("2000").assertIsDisplayed()
        compose.onNodeWithText("1700").assertIsDisplayed()
    }
}
