/*
 * Walks the onboarding steps in German through the AppTest helpers: toGerman launches with no
 * profile, picks German and passes the language step, and each test then moves on with the
 * continue button. The tests check which step appears after skips and back presses, and what
 * Profile and Goals the store holds once the flow ends.
 */
package com.teltator.calories

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Test

class OnboardingTest : AppTest() {
    private val de = De

    /**
     * Works only on steps that show the continue button; times counts the steps passed.
     */
    private fun next(times: Int = 1) = repeat(times) { tap(de.continueBtn) }

    private fun toGerman() {
        launch(profile = null)
        tap("${Lang.DE.flag} ${Lang.DE.native}")
        shows(de.onb.langTitle)
        next()
    }

    @Test
    fun newInstallWalksTheFlowToTheDiary() {
        toGerman()
        tap(de.onb.female); next()
        tap(de.onb.workoutsOftenSub); next()
        next()
        // Index 0 picks the first matching stepper button on the current step.
        compose.onAllNodesWithContentDescription(de.more)[0].performClick(); next()
        compose.onAllNodesWithContentDescription(de.less)[0].performClick(); next()
        tap(de.onb.goalLose); next()
        compose.onAllNodesWithContentDescription(de.less)[0].performClick(); next()
        // Two steps passed without any input.
        next(2)
        tap(de.onb.diets[3]); next()
        tap(de.onb.motives[1]); next()
        tap(de.onb.obstacles[2]); next()
        tap(de.onb.paceFast); next()
        tap(de.no); next()
        tap(de.skip)
        shows(de.onb.thanksTitle); next()
        // The commit step reacts to a long press, not a tap.
        compose.onNodeWithText(de.onb.commitHold).performTouchInput { longClick() }
        shows(de.onb.commitDone); next(3)
        tap(de.startBtn)
        shows(de.recentlyEaten)
        val expected = Profile(
            sex = 0, birthYear = 1994, heightCm = 171, desiredKg = 64.9, activity = 2, target = 0, paceKgWeek = 1.0,
            onboarded = true, lang = "de", diet = 3, motive = 1, obstacle = 2, rollover = false,
        )
        assertEquals(expected, store.loadProfile())
        // The saved goals must equal those suggested from the finished profile.
        assertEquals(expected.suggestedGoals(), store.loadGoals())
    }

    @Test
    fun keepingWeightSkipsItsSteps() {
        toGerman()
        next(5)
        tap(de.onb.goalKeep); next()
        // With the keep goal the step that follows goalLose in the first walk is left out, and
        // back retraces the same shortened path.
        shows(de.onb.compareTitle); next()
        shows(de.onb.dietTitle)
        tap(de.back)
        shows(de.onb.compareTitle)
        tap(de.back)
        shows(de.onb.goalTitle)
        next(4)
        shows(de.onb.obstacleTitle); next()
        shows(de.onb.rolloverTitle)
    }

    @Test
    fun aWrongGiftCodeDoesNotAdvance() {
        toGerman()
        // Fourteen continues after the language step reach the gift step.
        next(14)
        shows(de.onb.giftTitle)
        compose.onNode(hasSetTextAction()).performTextInput("ABC-1234-XY")
        tap(de.onb.giftApply)
        shows(de.onb.giftWrong)
        // A wrong code hides continue, so skip is the only way on, and no code is stored.
        compose.onNodeWithText(de.continueBtn).assertDoesNotExist()
        tap(de.skip)
        shows(de.onb.thanksTitle)
        assertEquals("", store.loadProfile().giftCode)
    }

    @Test
    fun setupRunsAgainKeepingTheMeals() {
        // Redoing setup from the profile tab clears onboarded but leaves the stored meals
        // untouched.
        val meals = listOf(meal("Pasta", System.currentTimeMillis(), 500))
        launch(meals = meals)
        tap(l.profile)
        tap(l.redoOnboarding)
        shows(l.onb.langTitle)
        assertEquals(false, store.loadProfile().onboarded)
        assertEquals(meals, store.load())
    }
}
