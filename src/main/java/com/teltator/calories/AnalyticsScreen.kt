/*
 * Builds a seven-day analytics screen from the meal log and the calorie goal. AnalyticsScreen
 * buckets meals into day starts, sums kcal per day and hands the totals to a header, two summary
 * cards, a column chart and a meal-count card inside one LazyColumn. The full seven-day list
 * drives the chart, while only the days with kcal above zero feed the average, the logged-day
 * count and the meal count. All day keys come from startOfDay, so the sections agree on which day
 * a meal belongs to.
 */
package com.teltator.calories

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat

/**
 * Fixed 24-hour span in milliseconds (86,400,000), used to step between day starts and to mark the
 * end of today.
 */
internal const val DAY_MS = 24L * 60 * 60 * 1000

// Analytics for the last 7 days, oldest day first.
@Composable
fun AnalyticsScreen(meals: List<Meal>, goals: Goals, contentPadding: PaddingValues) {
    val l = LocalL.current
    val lang = LocalLang.current
    val todayStart = startOfDay(System.currentTimeMillis())
    // 6 downTo 0 puts six days ago first and today last, and each key is passed through startOfDay
    // so it matches the keys MealsSection rebuilds from meal times.
    val days = (6 downTo 0).map { startOfDay(todayStart - it * DAY_MS) }
    val byDay = days.map { d -> d to meals.onDay(d).sumOf { it.kcal } }
    // A day whose meals sum to 0 kcal is dropped here just like a day with no meals.
    val nonZero = byDay.filter { it.second > 0 }

    LazyColumn(
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        item { HeaderSection(l) }
        item { WeekSummary(l, nonZero, goals) }
        item { WeekChart(byDay, goals.kcal, lang) }
        item { MealsSection(l, nonZero, meals, todayStart) }
    }
}

// A simple column chart of kcal for the last 7 days. Days over goal turn red;
// empty days show a short bar in the line colour.
@Composable
private fun WeekChart(byDay: List<Pair<Long, Int>>, goal: Int, lang: Lang) {
    val l = LocalL.current
    // An empty list gives 0, and the coerceAtLeast(1) below keeps the bar-height division off zero
    // when the goal is also 0.
    val maxData = byDay.maxOfOrNull { it.second } ?: 0
    val maxVal = maxOf(goal, maxData).coerceAtLeast(1)

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column(Modifier.padding(20.dp)) {
            Text(l.last7days, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(18.dp))

            Row(
                Modifier.fillMaxWidth().height(170.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                byDay.forEach { (d, kcal) ->
                    Column(
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(if (kcal > 0) kcal.toString() else "", color = muted, fontSize = 11.sp)
                        Spacer(Modifier.height(6.dp))
                        val barColor = when {
                            kcal == 0 -> line
                            // Only kcal strictly above the goal turns red. A day exactly at the
                            // goal stays ink.
                            kcal > goal -> proteinRed
                            else -> ink
                        }
                        // Height is 12dp plus a share of 116dp in integer math, e.g. goal 2000 and
                        // top day 2500 give maxVal 2500, so 1250 kcal is 12 + 58 = 70dp and 2500
                        // kcal is 128dp; an empty day stays at 12dp.
                        Box(
                            Modifier
                                .size(width = 26.dp, height = (12 + kcal * 116 / maxVal).dp)
                                .background(barColor, RoundedCornerShape(9.dp)),
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(shortDay(d, lang), color = muted, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * Shared card for WeekSummary and MealsSection, with the value set large above its smaller label.
 */
@Composable
private fun StatCard(label: String, value: String, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column(Modifier.padding(18.dp)) {
            Text(value, color = ink, fontSize = 24.sp, fontWeight = FontWeight.Black)
            Text(label, color = muted, fontSize = 12.sp)
        }
    }
}

// Two-letter weekday name in the given language.
private fun shortDay(day: Long, lang: Lang): String =
    SimpleDateFormat("EE", lang.locale).format(day).take(2)

@Composable
private fun HeaderSection(l: L) {
    Text(l.analytics, color = ink, fontSize = 28.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 4.dp))
}

// The average counts only the days with something logged, so an empty day does not pull it down.
@Composable
private fun WeekSummary(l: L, nonZero: List<Pair<Long, Int>>, goals: Goals) {
    // Integer division floors, e.g. 1800, 2100 and 1501 kcal make 5401 / 3 = 1800; the empty check
    // avoids dividing by zero.
    val avg = if (nonZero.isEmpty()) 0 else nonZero.sumOf { it.second } / nonZero.size
    Column {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            StatCard(l.avgPerDay, avg.toString(), Modifier.weight(1f))
            StatCard(l.daysLogged, "${nonZero.size}/7", Modifier.weight(1f))
        }
        Spacer(Modifier.height(8.dp))
        Text(l.goalIs(goals.kcal), color = muted, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 6.dp))
    }
}

// Meals on the logged days of the last seven.
@Composable
private fun MealsSection(l: L, nonZero: List<Pair<Long, Int>>, meals: List<Meal>, todayStart: Long) {
    val days = nonZero.map { it.first }.toSet()
    // A meal counts only if its day start is one of the logged days and it falls before the end of
    // today, so meals on zero-kcal days or outside the window are left out.
    val count = meals.count { startOfDay(it.at) in days && it.at < todayStart + DAY_MS }
    StatCard(l.mealsThisWeek, count.toString(), Modifier.fillMaxWidth())
}
