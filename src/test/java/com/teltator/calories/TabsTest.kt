/*
 * Drives the whole app through Compose UI tests. Each test launches it with chosen meals or a
 * profile, taps tabs and controls by their localized texts, and checks both what is displayed and
 * what the store holds. The tests cover the seven-day analytics view, editing and auto-filling
 * goals, and navigation between tabs and back.
 */
package com.teltator.calories

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TabsTest : AppTest() {
    @Test
    fun analyticsShowsTheLastSevenDays() {
        val now = System.currentTimeMillis()
        // Two meals today total 1000 kcal and one meal two days ago has 500. The meal ten days ago
        // falls outside the seven-day window.
        launch(meals = listOf(meal("a", now, 600), meal("b", now - 1, 400), meal("c", daysAgo(2), 500), meal("d", daysAgo(10), 900)))
        compose.onNodeWithText(l.analytics).performClick()
        compose.onNodeWithText(l.last7days).assertIsDisplayed()
        // The figure 750 is 1500 kcal spread over the 2 logged days, and those 2 days show as 2/7.
        compose.onNodeWithText("750").assertIsDisplayed()
        compose.onNodeWithText("2/7").assertIsDisplayed()
        compose.onNodeWithText("3").assertIsDisplayed()
        compose.onNodeWithText(l.goalIs(2000)).assertIsDisplayed()
    }

    @Test
    fun goalsAreEditedAndGenerated() {
        val profile = Profile(onboarded = true, lang = "en", weightKg = 90.0)
        launch(profile)
        compose.onNodeWithContentDescription(l.myGoal).performClick()
        fun editKcal(text: String) {
            compose.onNodeWithText(l.prof.calorieGoal).performClick()
            compose.onNode(hasSetTextAction()).performTextReplacement(text)
            compose.onNodeWithText(l.save).performClick()
        }
        // A goal of 12000 is stored as 8000.
        editKcal("12000")
        assertEquals(8000, store.loadGoals().kcal)
        // An empty entry leaves the stored goal unchanged.
        editKcal("")
        assertEquals(8000, store.loadGoals().kcal)
        compose.onNodeWithText("8000").assertIsDisplayed()
        // The fiber goal field stays hidden until showMicros is switched on.
        compose.onNodeWithText(l.prof.fiberGoal).assertDoesNotExist()
        compose.onNodeWithText(l.prof.showMicros).performClick()
        compose.onNodeWithText(l.prof.fiberGoal).assertIsDisplayed()
        compose.onNodeWithText(l.prof.autoGoals).performClick()
        // Auto goals overwrite the stored goals with exactly what the profile suggests.
        assertEquals(profile.suggestedGoals(), store.loadGoals())
    }

    @Test
    fun tabsSwitchAndBackReturns() {
        launch()
        compose.onNodeWithText(l.analytics).performClick()
        compose.onNodeWithText(l.last7days).assertIsDisplayed()
        compose.onNodeWithText(l.profile).performClick()
        compose.onNodeWithText(l.prof.personal).performClick()
        compose.onNodeWithText(l.prof.nameField).assertIsDisplayed()
        // Back from the personal screen returns to the profile list rather than leaving the tab.
        pressBack()
        compose.onNodeWithText(l.prof.personal).assertIsDisplayed()
        compose.onNodeWithText(l.diary).performClick()
        compose.onNodeWithContentDescription(l.myGoal).performClick()
        compose.onNodeWithText(l.goalsTitle).assertIsDisplayed()
        compose.onNodeWithContentDescription(l.back).performClick()
        compose.onNodeWithText(l.recentlyEaten).assertIsDisplayed()
        // Back on the diary's top screen must finish the activity, and onActivity is used to read
        // that flag.
        var finishing = false
        pressBack()
        scenario!!.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
    }
}
