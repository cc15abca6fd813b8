/*
 * Checks the app's pure rules on fixed timestamps, with no UI involved. These rules cover age,
 * calorie needs, suggested goals, rollover, weeks to goal, day marks, weigh-in merging, streaks
 * and gift-code handling. The helpers build a local-time timestamp for a calendar date and a meal
 * that carries only a time and a kcal value. Each test feeds edge values such as limits, empty
 * lists, zero pace and out-of-window meals, and compares them with hand-computed results.
 */
package com.teltator.calories

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    /**
     * Months are passed 1-based, so one is subtracted for Calendar. clear() zeroes the minutes,
     * seconds and milliseconds, so the same arguments always give the same millis.
     */
    private fun at(year: Int, month: Int, day: Int = 15, hour: Int = 12) =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, 0) }.timeInMillis

    /**
     * Only the time, used twice, and the kcal, the fourth argument, vary between calls.
     */
    private fun meal(at: Long, kcal: Int) = Meal(at, "x", 100, kcal, 1.0, 1.0, 1.0, "", 5, null, at)

    @Test
    fun ageCountsFromTheBirthMonthWithinTenToHundred() {
        val p = Profile(birthYear = 1990, birthMonth = 6)
        // The test expects the birth month to count as a full birthday: June 2025 gives 35 and May
        // 2025 gives 34.
        assertEquals(35, p.age(at(2025, 6)))
        assertEquals(34, p.age(at(2025, 5)))
        // The raw ages of 5 and 125 are expected to be pulled into the 10 to 100 range.
        assertEquals(10, Profile(birthYear = 2020).age(at(2025, 6)))
        assertEquals(100, Profile(birthYear = 1900).age(at(2025, 6)))
    }

    @Test
    fun maintenanceFollowsSexAndActivity() {
        val female = Profile(sex = 0, activity = 0)
        // The test expects the default profile to weigh 70 kg and stand 170 cm, with female 0 at
        // activity 0 giving factor 1.2.
        val bmr = 10 * 70.0 + 6.25 * 170 - 5 * female.age() - 161
        assertEquals(bmr * 1.2, female.maintenanceKcal(), 1e-9)
        // Sex 1 lifts the constant by 166, from -161 to +5, and sex 2 lifts it by half of that,
        // 83.
        assertEquals((bmr + 166) * 1.2, female.copy(sex = 1).maintenanceKcal(), 1e-9)
        assertEquals((bmr + 83) * 1.2, female.copy(sex = 2).maintenanceKcal(), 1e-9)
        assertEquals(bmr * 1.725, female.copy(activity = 9).maintenanceKcal(), 1e-9)
    }

    @Test
    fun suggestedGoalsFollowTargetDietAndFloors() {
        val p = Profile(sex = 1, weightKg = 80.0, heightCm = 180, activity = 2, paceKgWeek = 0.5)
        val m = p.maintenanceKcal()
        val keep = p.copy(target = 1).suggestedGoals()
        val kcal = m.toInt()
        val fat = (kcal * 0.27 / 9).toInt()
        // For keeping weight at 80 kg, protein is 144 g, which is 1.8 g per kg. Fat takes 27% of
        // kcal at 9 kcal/g, and carbs take the remaining kcal at 4 kcal/g.
        assertEquals(Goals(kcal, 144, (kcal - 144 * 4 - fat * 9) / 4, fat, kcal * 14 / 1000, kcal / 40, 2300), keep)
        // A pace of 0.5 kg a week shifts the kcal by 550 either way.
        assertEquals((m - 550).toInt(), p.copy(target = 0).suggestedGoals().kcal)
        assertEquals((m + 550).toInt(), p.copy(target = 2).suggestedGoals().kcal)
        assertEquals(160, p.copy(target = 2).suggestedGoals().proteinG)
        val lowCarb = p.copy(target = 1, diet = 7).suggestedGoals()
        // Diet 7 raises fat to 45% of kcal and protein to 160 g.
        assertEquals(160 to (kcal * 0.45 / 9).toInt(), lowCarb.proteinG to lowCarb.fatG)
        val tiny = Profile(weightKg = 30.0, heightCm = 100, birthYear = 1900, activity = 0, paceKgWeek = 1.5)
        // The deficit would fall below 1200 kcal, so the goal stops at that floor.
        assertEquals(1200, tiny.suggestedGoals().kcal)
        // Carbs never go negative, even when protein and fat already exceed the kcal.
        assertEquals(0, Profile(weightKg = 300.0, diet = 7, paceKgWeek = 1.5).suggestedGoals().carbsG)
    }

    @Test
    fun rolloverAndWeeksToGoal() {
        assertEquals(100, rolloverKcal(2000, 1900, true))
        // Only the unspent part below the goal carries over, capped at 200. Here 500 is unspent,
        // so 200 carries.
        assertEquals(200, rolloverKcal(2000, 1500, true))
        assertEquals(0, rolloverKcal(2000, 2100, true))
        assertEquals(0, rolloverKcal(2000, 0, false))
        val p = Profile(weightKg = 70.0, desiredKg = 65.0, paceKgWeek = 0.5)
        assertEquals(10, p.weeksToGoal())
        // The 5 kg at 0.3 kg a week gives 16.7 weeks, which rounds up to 17.
        assertEquals(17, p.copy(paceKgWeek = 0.3).weeksToGoal())
        // A zero pace gives 50 weeks rather than dividing by zero. Keeping weight, or a gap under
        // 0.1 kg, gives 0.
        assertEquals(50, p.copy(paceKgWeek = 0.0).weeksToGoal())
        assertEquals(0, p.copy(target = 1).weeksToGoal())
        assertEquals(0, p.copy(desiredKg = 70.05).weeksToGoal())
    }

    @Test
    fun markOfADay() {
        val day = startOfDay(at(2025, 3, 10))
        // The extra 5000 kcal meal one hour before the day starts must be ignored by markOf.
        fun mark(vararg kcal: Int) = kcal.mapIndexed { i, k -> meal(day + i * 60_000L, k) }
            .plus(meal(day - 3_600_000L, 5000)).markOf(day, 2000)
        // With a goal of 2000, up to 2099 is on target. From 105% (2100) the day is Slight, and
        // from 110% (2200) it is Over.
        assertEquals(DayMark.OnTarget, mark(1000, 1099))
        assertEquals(DayMark.Slight, mark(2100))
        assertEquals(DayMark.Slight, mark(2199))
        assertEquals(DayMark.Over, mark(2200))
        assertEquals(DayMark.Empty, mark())
    }

    @Test
    fun oneWeighInADayNewestFirst() {
        val ws = listOf(WeighIn(at(2025, 3, 9), 71.0), WeighIn(at(2025, 3, 10, 8), 70.0))
        // The new evening weigh-in replaces that day's morning one, and the list stays newest
        // first.
        val next = ws.withWeighIn(WeighIn(at(2025, 3, 10, 20), 69.5))
        assertEquals(listOf(WeighIn(at(2025, 3, 10, 20), 69.5), WeighIn(at(2025, 3, 9), 71.0)), next)
    }

    @Test
    fun streakCountsFromTodayOrYesterday() {
        val today = startOfDay(at(2025, 3, 10))
        fun days(vararg d: Int) = d.map { meal(at(2025, 3, it), 100) }
        // Days 10, 9 and 8 run unbroken, and the missing day 7 stops the count at 3.
        assertEquals(3, days(10, 9, 8, 6).streak(today))
        // A run that ends yesterday still counts, but one that ends two days ago gives 0.
        assertEquals(2, days(9, 8).streak(today))
        assertEquals(0, days(8, 7).streak(today))
        assertEquals(0, emptyList<Meal>().streak(today))
    }

    @Test
    fun giftCodesAreNormalizedAndChecked() {
        assertEquals("SHT4KD792", Gift.normalize(" sht-4kd7-92 "))
        assertEquals("1100V", Gift.normalize("ILOoU"))
        // Codes are grouped 3-4-2 with dashes, and a code too short to group comes back unchanged.
        assertEquals("SHT-4KD7-92", Gift.format("SHT4KD792"))
        assertEquals("SHT4", Gift.format("SHT4"))
        assertEquals(null, Gift.parse("SHT-4KD7-92"))
        assertEquals(null, Gift.parse("SHT-4KD7-9"))
        assertEquals(null, Gift.parse(""))
    }
}
