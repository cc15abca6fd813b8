package com.teltator.calories

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The stats: meals logged, days with a meal, and the current streak. */
@Composable
fun StatsContent(strings: L, meals: List<Meal>) {
    val today = startOfDay(System.currentTimeMillis())
    Row(Modifier.fillMaxWidth()) {
        Stat(strings.statsMeals, meals.size, Modifier.weight(1f))
        Stat(strings.statsDays, meals.map { startOfDay(it.at) }.distinct().size, Modifier.weight(1f))
        Stat(strings.statsStreak, meals.streak(today), Modifier.weight(1f))
    }
}
