/*
 * Builds the home screen of a meal log. It takes every meal, the goals and a selected day, keeps
 * only that day's meals, totals their kcal and macros, and lays them out as one lazy column:
 * header, week strip, calories card, macro row, title, then either an empty-state card or the meal
 * rows. Every way of changing the day (the week arrows, the day cells and the date-picker dialog)
 * reports a day value upward through onSelectDay, and none lets the user move past today. The
 * material3 date picker works with UTC-midnight millis, so localDayToUtc and utcDayToLocal convert
 * in both directions. Checks such as d == selected and d > today compare raw millis, so the
 * selected day, today and the week entries must all be normalized the same way.
 */
package com.teltator.calories

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.UnfoldMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
fun HomeScreen(
    meals: List<Meal>,
    goals: Goals,
    selectedDay: Long,
    onSelectDay: (Long) -> Unit,
    onOpenMeal: (Meal) -> Unit,
    onOpenGoals: () -> Unit,
    contentPadding: PaddingValues,
    burned: Int = 0,
) {
    val l = LocalL.current
    // Read from the wall clock on every recomposition rather than remembered, so after midnight
    // the new day shows up at the next recomposition.
    val today = startOfDay(System.currentTimeMillis())
    // Newest meal first. The totals below sum only this list, so a day with no meals gives 0 for
    // each.
    val day = meals.onDay(selectedDay).sortedByDescending { it.at }
    val eaten = day.sumOf { it.kcal }
    val protein = day.sumOf { it.proteinG }
    val fat = day.sumOf { it.fatG }
    val carbs = day.sumOf { it.carbsG }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The streak is counted relative to today, not the selected day, so it stays the same
        // while browsing past weeks.
        item { Header(streak = meals.streak(today), onOpenGoals = onOpenGoals) }
        item {
            WeekStrip(
                selected = selectedDay,
                today = today,
                meals = meals,
                goal = goals.kcal,
                onSelect = onSelectDay,
            )
        }
        item { CaloriesCard(eaten = eaten, goal = goals.kcal, burned = burned) }
        item { HomeScreenMacroRowItem(l, protein, goals, carbs, fat) }
        item { HomeScreenRecentlyEatenTitle(l) }
        // The list shows exactly one of the two: the empty-state card, or one row per meal.
        if (day.isEmpty()) {
            item { EmptyLog() }
        } else {
            // Rows are keyed by meal id, and LazyColumn rejects duplicate keys, so ids must be
            // unique within a day. Each row is indexed into day, so rows keep the newest-first
            // order.
            items(day.size, key = { day[it].id }) { i -> HomeScreenMealItem(day, onOpenMeal, i) }
        }
    }
}

@Composable
private fun Header(streak: Int, onOpenGoals: () -> Unit) {
    val l = LocalL.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(l.appName, fontSize = 26.sp, fontWeight = FontWeight.Black, color = ink)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(
                modifier = Modifier.background(canvas0, CircleShape).padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RingIcon(Icons.Rounded.LocalFireDepartment, carbsAmber, 18.dp)
                Spacer(Modifier.size(6.dp))
                Text(streak.toString(), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = ink)
            }
            Spacer(Modifier.size(8.dp))
            // Clipping comes before clickable, so the touch ripple stays inside the circle.
            // Tapping the button opens the goals screen.
            Box(
                modifier = Modifier.size(38.dp).clip(CircleShape).background(canvas0).clickable { onOpenGoals() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.Settings, contentDescription = l.myGoal, modifier = Modifier.size(20.dp), tint = ink)
            }
        }
    }
}

@Composable
private fun WeekStrip(
    selected: Long,
    today: Long,
    meals: List<Meal>,
    goal: Int,
    onSelect: (Long) -> Unit,
) {
    val l = LocalL.current
    val lang = LocalLang.current
    // Recomputed only when the selected day changes. The result is seven day starts, Monday first,
    // for the week that contains the selection.
    val week = remember(selected) { weekOf(selected) }
    // Local state: the dialog is opened by tapping the month label and closed from DayPicker's
    // callbacks.
    var showPicker by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back arrow is always enabled. It moves the selection exactly seven calendar days
            // earlier, so the weekday stays the same.
            ArrowButton(left = true, enabled = true) { onSelect(shiftDays(selected, -7)) }
            Row(
                modifier = Modifier.clip(RoundedCornerShape(16.dp)).clickable { showPicker = true }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(monthYear(selected, lang), color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.size(4.dp))
                Icon(Icons.Rounded.UnfoldMore, contentDescription = l.pickDate, modifier = Modifier.size(18.dp), tint = muted)
            }
            // Enabled only when the shown week's Sunday is before today. The target is clamped: if
            // Saturday is selected and today is next week's Tuesday, next Saturday would be in the
            // future, so the selection becomes today.
            ArrowButton(left = false, enabled = week.last() < today) {
                onSelect(min(shiftDays(selected, 7), today))
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // i runs from 0 to 6 starting at Monday, so dayLetters is read in Monday-first order.
            week.forEachIndexed { i, d ->
                val isSelected = d == selected
                // Future days are greyed, cannot be clicked and get no ring.
                val isFuture = d > today
                Column(
                    modifier = Modifier.clip(RoundedCornerShape(18.dp))
                        .clickable(enabled = !isFuture) { onSelect(d) }
                        .padding(horizontal = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(l.dayLetters[i], color = if (isFuture) line else muted, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.size(8.dp))
                    // Day number in a circle, filled when the day is selected
                    val number: @Composable () -> Unit = {
                        Box(
                            Modifier.size(30.dp).background(if (isSelected) ink else Color.Transparent, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                dayNumber(d, lang),
                                color = when {
                                    isSelected -> onInk
                                    isFuture -> line
                                    else -> ink
                                },
                                fontSize = 15.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                            )
                        }
                    }
                    if (isFuture) {
                        // This 38dp box matches the DayRing size, so future and past columns stay
                        // aligned.
                        Box(Modifier.size(38.dp), contentAlignment = Alignment.Center) {
                            number()
                        }
                    } else {
                        // Today and past days wrap the number in a DayRing, fed by meals.markOf
                        // for that day and the kcal goal.
                        DayRing(
                            meals.markOf(d, goal),
                            38.dp,
                        ) { number() }
                    }
                }
            }
        }
    }

    // The dialog is drawn outside the Column. Picking a day reports it and then closes the dialog;
    // dismissing only closes it.
    if (showPicker) {
        DayPicker(selected, today, onDismiss = { showPicker = false }, onPick = { onSelect(it); showPicker = false })
    }
}

@Composable
private fun ArrowButton(left: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val l = LocalL.current
    Box(
        modifier = Modifier
            .size(38.dp)
            .clip(CircleShape)
            .clickable(enabled = enabled) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // When disabled, the icon takes the line tint, and clickable(enabled = false) ignores
        // taps.
        Icon(
            imageVector = if (left) Icons.Rounded.ChevronLeft else Icons.Rounded.ChevronRight,
            contentDescription = if (left) l.earlier else l.later,
            modifier = Modifier.size(26.dp),
            tint = if (enabled) ink else line,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DayPicker(selected: Long, today: Long, onDismiss: () -> Unit, onPick: (Long) -> Unit) {
    val l = LocalL.current
    // Rebuilt only when today changes.
    val selectable = remember(today) {
        object : SelectableDates {
            /**
             * The picker passes UTC-midnight millis. Converting to local midnight of the same
             * calendar date lets the value be compared with today on the same basis, so tomorrow's
             * date is disabled.
             */
            override fun isSelectableDate(utcTimeMillis: Long): Boolean = utcDayToLocal(utcTimeMillis) <= today
            /**
             * The year list is limited to years up to today's year, read in the default time zone.
             */
            override fun isSelectableYear(year: Int): Boolean {
                val cal = Calendar.getInstance().also { it.timeInMillis = today }
                return year <= cal.get(Calendar.YEAR)
            }
        }
    }
    // The initial selection is passed as UTC midnight of the same calendar date. Local midnight in
    // a UTC+3 zone is 21:00 UTC of the previous day, so passing it unconverted would highlight the
    // wrong date.
    val state = rememberDatePickerState(initialSelectedDateMillis = localDayToUtc(selected), selectableDates = selectable)
    val colors = DatePickerDefaults.colors(containerColor = paper)
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val millis = state.selectedDateMillis
                if (millis != null) onPick(min(utcDayToLocal(millis), today)) else onDismiss()
            }) { Text(l.choose) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(l.cancel) } },
        colors = colors,
    ) {
        DatePicker(
            state = state,
            colors = DatePickerDefaults.colors(containerColor = paper),
        )
    }
}

@Composable
private fun CaloriesCard(eaten: Int, goal: Int, burned: Int) {
    val l = LocalL.current
    // This value can be negative and is shown as is: a goal of 2000 with 2300 eaten shows -300.
    // burned is only listed in the legend and never subtracted here.
    val left = goal - eaten
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // listOfNotNull drops the burned entry when burned is zero or negative, so the
                // legend has three or four rows.
                val legend = listOfNotNull(
                    Triple(ink, l.caloriesLeft, left),
                    Triple(ink, l.myGoal, goal),
                    if (burned > 0) Triple(muted, l.kcalBurned, burned) else null,
                    Triple(carbsAmber, l.kcalEaten, eaten),
                )
                legend.forEach { (color, label, value) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(13.dp).clip(CircleShape).background(color))
                        Spacer(Modifier.size(10.dp))
                        Column {
                            Text(value.toString(), fontSize = 16.sp, fontWeight = FontWeight.Bold, color = ink)
                            Text(label, fontSize = 12.sp, color = muted)
                        }
                    }
                }
            }
            // The goal == 0 check avoids dividing by zero. Over the goal, the fraction goes above
            // 1: 2300 / 2000 = 1.15.
            ProgressRing(
                if (goal == 0) 0f else eaten.toFloat() / goal.toFloat(),
                carbsAmber,
                120.dp,
                9.dp,
            ) {
                RingIcon(Icons.Rounded.LocalFireDepartment, carbsAmber, 26.dp)
            }
        }
    }
}

@Composable
internal fun MacroCard(label: String, eaten: Double, goal: Int, color: Color, icon: ImageVector, modifier: Modifier = Modifier) {
    val l = LocalL.current
    // Eaten grams are rounded before subtracting. With a goal of 120 and 131.6 eaten, 132 is
    // subtracted and left is -12.
    val left = goal - eaten.roundToInt()
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column(Modifier.fillMaxWidth().padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = if (left < 0) "+" + l.gramsOf(-left) else l.gramsOf(left),
                fontSize = 19.sp,
                fontWeight = FontWeight.Black,
                color = if (left < 0) proteinRed else ink,
            )
            Text(label, fontSize = 12.sp, color = muted, maxLines = 1)
            Spacer(Modifier.height(12.dp))
            // The ring uses the unrounded eaten value, so it can differ slightly from the rounded
            // number shown above.
            ProgressRing(
                if (goal == 0) 0f else eaten.toFloat() / goal.toFloat(),
                color,
                54.dp,
                7.dp,
            ) {
                RingIcon(icon, color, 22.dp)
            }
        }
    }
}

@Composable
private fun EmptyLog() {
    val l = LocalL.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Column(Modifier.fillMaxWidth().padding(28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon is decorative, so it has no content description.
            Icon(Icons.Rounded.PhotoCamera, contentDescription = null, modifier = Modifier.size(30.dp), tint = muted)
            Spacer(Modifier.height(12.dp))
            Text(l.emptyTitle, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = ink)
            Spacer(Modifier.height(4.dp))
            Text(l.emptyText, fontSize = 13.sp, color = muted, textAlign = TextAlign.Center)
        }
    }
}

@Composable
internal fun MealCard(meal: Meal, onClick: () -> Unit) {
    val l = LocalL.current
    val lang = LocalLang.current
    Card(
        modifier = Modifier.fillMaxWidth().clip(cardShape).clickable { onClick() },
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = paper),
        border = BorderStroke(1.dp, line),
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            MealPhoto(meal.photo, 74.dp, 18.dp)
            Spacer(Modifier.size(14.dp))
            Column(Modifier.weight(1f)) {
                Text(meal.dish, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = ink, maxLines = 1)
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RingIcon(Icons.Rounded.LocalFireDepartment, ink, 17.dp)
                    Spacer(Modifier.size(4.dp))
                    Text(l.kcalOf(meal.kcal), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = ink)
                }
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    MacroChip(meal.proteinG, proteinRed)
                    MacroChip(meal.carbsG, carbsAmber)
                    MacroChip(meal.fatG, fatBlue)
                }
            }
            // The large bottom padding lifts the time toward the top of the row, level with the
            // dish name.
            Text(
                clockTime(meal.at, lang),
                fontSize = 13.sp,
                color = muted,
                modifier = Modifier.padding(start = 8.dp, bottom = 34.dp),
            )
        }
    }
}

@Composable
private fun MacroChip(grams: Double, color: Color) {
    val l = LocalL.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Spacer(Modifier.size(5.dp))
        // roundToInt rounds halves upward: 12.5 g shows as 13.
        Text(l.gramsOf(grams.roundToInt()), fontSize = 13.sp, color = muted)
    }
}

private fun weekOf(today: Long): List<Long> {
    // Monday is found by the arithmetic on the next line, which uses Calendar's fixed DAY_OF_WEEK
    // numbering (Sunday = 1 … Saturday = 7).
    val cal = Calendar.getInstance().also { it.timeInMillis = today; it.firstDayOfWeek = Calendar.MONDAY }
    // This gives days since Monday. Monday (2) gives 0, Wednesday (4) gives (4 + 5) % 7 = 2, and
    // Sunday (1) gives 6, so stepping back dow days always lands on Monday.
    val dow = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7
    cal.add(Calendar.DAY_OF_YEAR, -dow)
    // Each entry is normalized through startOfDay before the calendar advances one day, which
    // yields Monday through Sunday.
    return MutableList(7) { startOfDay(cal.timeInMillis).also { cal.add(Calendar.DAY_OF_YEAR, 1) } }
}

/**
 * This adds calendar days rather than n × 24 hours, so daylight-saving changes do not shift the
 * result. Calendar.add rolls across month and year ends: Dec 30 plus 7 gives Jan 6.
 */
private fun shiftDays(day: Long, n: Int): Long =
    Calendar.getInstance().also { it.timeInMillis = day; it.add(Calendar.DAY_OF_YEAR, n) }.let { startOfDay(it.timeInMillis) }

/**
 * This reads the local calendar date of day and returns midnight UTC of that same date, the form
 * the date picker expects.
 */
private fun localDayToUtc(day: Long): Long {
    val local = Calendar.getInstance().also { it.timeInMillis = day }
    return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        // clear() zeroes every field, including the time of day, so the result is exactly
        // 00:00:00.000 UTC of the set date.
        clear()
        set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis
}

/**
 * The reverse of localDayToUtc: it reads the date in UTC and returns local midnight of that date.
 */
private fun utcDayToLocal(utc: Long): Long {
    val u = Calendar.getInstance(TimeZone.getTimeZone("UTC")).also { it.timeInMillis = utc }
    return Calendar.getInstance().apply {
        clear()
        set(u.get(Calendar.YEAR), u.get(Calendar.MONTH), u.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis
}

/**
 * Pattern "d" gives the day of month without padding (5, not 05), formatted in the default time
 * zone. DateFormat.format accepts a Long as epoch millis.
 */
private fun dayNumber(day: Long, lang: Lang): String =
    SimpleDateFormat("d", lang.locale).format(day)
