/*
 * Builds the profile settings screens: personal data, preferences, weight goal, weight history,
 * ring legend and legal text. Each screen is a LazyColumn opened by a header with a back action.
 * Edits never change a Profile in place. Each one hands a copy() with one field replaced to the
 * onProfile callback. Personal data and preferences show their dialogs from one nullable local
 * state: a non-null value selects which dialog is on screen, and both closing and saving set it
 * back to null. Weight history is sorted by time before it is listed or passed on, and WeightChart
 * scales kilograms into a line drawing.
 */
package com.teltator.calories

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Страницы настроек: данные, предпочтения, цель, история, расшифровка колец, юридические документы.

@Composable
fun PersonalScreen(
    profile: Profile,
    onProfile: (Profile) -> Unit,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
) {
    val l = LocalL.current
    // Kept as a MutableState object rather than only a delegated var so that the same state can be
    // passed to PersonalPanelItem, while the when below reads it through the editing delegate.
    val editingState = remember { mutableStateOf<Field?>(null) }
    var editing by editingState

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            ScreenHeader(l.prof.personal, onBack)
        }
        item { PersonalPanelItem(l, profile, editingState)(this) }
        item { PersonalAgeItem(l, profile)(this) }
    }

    // Only one dialog can be shown at a time, because editing holds a single Field. Null means no
    // dialog is open.
    when (editing) {
        null -> Unit

        // Whitespace is trimmed from the name and the result is cut to 24 characters, so "  Anna
        // " is saved as "Anna".
        Field.Name -> EditDialog(
            l.prof.nameField, profile.name,
            onDismiss = { editing = null },
            onSave = { v -> onProfile(profile.copy(name = v.trim().take(24))); editing = null },
        )

        // The unit shown beside the field is the text after the first space of the formatted zero
        // weight. If that text has no space, substringAfter returns the whole string. Input that
        // kg() rejects closes the dialog without changing the profile.
        Field.Weight -> EditDialog(
            l.prof.currentWeight, profile.weightKg.trimZero(), KeyboardType.Decimal,
            l.kgOf(0.0).substringAfter(' '),
            onDismiss = { editing = null },
            onSave = { v -> v.kg()?.let { onProfile(profile.copy(weightKg = it)) }; editing = null },
        )

        Field.GoalWeight -> EditDialog(
            l.prof.goalWeight, profile.desiredKg.trimZero(), KeyboardType.Decimal,
            l.kgOf(0.0).substringAfter(' '),
            onDismiss = { editing = null },
            onSave = { v -> v.kg()?.let { onProfile(profile.copy(desiredKg = it)) }; editing = null },
        )

        // Every non-digit is dropped before parsing, so "180 cm" becomes 180 and is saved. "99",
        // or an empty field, yields null and leaves heightCm as it was, though the dialog still
        // closes.
        Field.Height -> EditDialog(
            l.prof.heightRow, profile.heightCm.toString(), KeyboardType.Number,
            l.cmOf(0).substringAfter(' '),
            onDismiss = { editing = null },
            onSave = { v ->
                v.filter { it.isDigit() }.toIntOrNull()?.takeIf { it in 100..250 }
                    ?.let { onProfile(profile.copy(heightCm = it)) }
                editing = null
            },
        )

        // Year and month are saved together in one copy(), so the profile never holds a new year
        // with the old month.
        Field.Birth -> BirthDialog(
            profile,
            onDismiss = { editing = null },
            onSave = { y, m -> onProfile(profile.copy(birthYear = y, birthMonth = m)); editing = null },
        )

        Field.Sex -> PickDialog(
            l.prof.genderField, l.sexes, profile.sex,
            onDismiss = { editing = null },
            onPick = { onProfile(profile.copy(sex = it)); editing = null },
        )
    }
}

/**
 * birthMonth is 1-based, so month 3 reads months[2]. A month outside the list gives an empty name,
 * so the text begins with a space, as in " 1990".
 */
internal fun birthText(profile: Profile, l: L): String =
    "${l.onb.months.getOrElse(profile.birthMonth - 1) { "" }} ${profile.birthYear}"

/**
 * Whole numbers lose their ".0": 72.0 gives "72" and 72.5 gives "72.5". This keeps the edit field
 * from starting with a needless decimal.
 */
private fun Double.trimZero(): String = if (this == toInt().toDouble()) toInt().toString() else toString()

/**
 * A comma counts as a decimal point, and every other character except digits and dots is removed.
 * "72,5 kg" becomes 72.5 and is accepted. "1.2.3" fails to parse, and 25 falls outside 30–300, so
 * both give null.
 */
private fun String.kg(): Double? =
    replace(',', '.').filter { it.isDigit() || it == '.' }.toDoubleOrNull()?.takeIf { it in 30.0..300.0 }

@Composable
private fun BirthDialog(profile: Profile, onDismiss: () -> Unit, onSave: (Int, Int) -> Unit) {
    val l = LocalL.current
    // The local year and month start from the profile and stay separate from it until Save, so
    // Cancel or dismissing the dialog discards any change.
    var year by remember { mutableStateOf(profile.birthYear) }
    var month by remember { mutableStateOf(profile.birthMonth) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSave(year, month) }) { Text(l.save) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(l.cancel) } },
        title = { Text(l.prof.birthDate, color = ink, fontWeight = FontWeight.Black) },
        text = {
            Column {
                // The field receives the range 1920..2020 along with the current year. Whatever it
                // reports is written to the local year only.
                NumberField(l.prof.birthField, year, 1920..2020, Modifier.fillMaxWidth()) { year = it }
                Spacer(Modifier.height(12.dp))
                Text(l.prof.monthField, color = muted, fontSize = 12.sp)
                Spacer(Modifier.height(6.dp))
                // The height is capped at 220dp and the column scrolls, so the month list cannot
                // stretch the dialog past the screen.
                Column(
                    modifier = Modifier
                        .heightIn(max = 220.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Index i is 0-based while month is 1-based, hence the i + 1 both in the
                    // selection test and in the click handler.
                    l.onb.months.forEachIndexed { i, name ->
                        val selected = i + 1 == month
                        Text(
                            name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(if (selected) ink else canvas0)
                                .clickable { month = i + 1 }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            color = if (selected) onInk else ink, fontSize = 15.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
            }
        },
        containerColor = paper,
    )
}

// --- Предпочтения ------------------------------------------------------------

@Composable
fun PreferencesScreen(
    profile: Profile,
    onProfile: (Profile) -> Unit,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
) {
    val l = LocalL.current
    // Holds which preference list is being picked. Null means no picker is open.
    var picking by remember { mutableStateOf<Pref?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { PreferencesHeaderItem(l, onBack)(this) }
        item {
            Panel {
                // getOrElse shows an empty label when the stored index does not exist in the
                // option list, instead of throwing.
                EditRow(l.dietLabel, l.onb.diets.getOrElse(profile.diet) { "" }) {
                    picking = Pref.Diet
                }
                RowDivider()
                EditRow(l.motiveLabel, l.onb.motives.getOrElse(profile.motive) { "" }) {
                    picking = Pref.Motive
                }
                RowDivider()
                EditRow(l.obstacleLabel, l.onb.obstacles.getOrElse(profile.obstacle) { "" }) {
                    picking = Pref.Obstacle
                }
            }
        }
        item { PreferencesAppearanceItem(l, profile, onProfile)(this) }
    }

    // Copying picking into a local val gives a stable, smart-cast value, so the when expressions
    // below need no null checks and the onPick lambda uses the same Pref that chose the title.
    val p = picking
    if (p != null) {
        // One Triple supplies the title, the options and the current index, so the same PickDialog
        // call serves all three preferences.
        val (title, options, current) = when (p) {
            Pref.Diet -> Triple(l.dietLabel, l.onb.diets, profile.diet)
            Pref.Motive -> Triple(l.motiveLabel, l.onb.motives, profile.motive)
            Pref.Obstacle -> Triple(l.obstacleLabel, l.onb.obstacles, profile.obstacle)
        }
        // The index chosen is written to whichever field p names, and the picker then closes.
        PickDialog(title, options, current, onDismiss = { picking = null }) { i ->
            onProfile(
                when (p) {
                    Pref.Diet -> profile.copy(diet = i)
                    Pref.Motive -> profile.copy(motive = i)
                    Pref.Obstacle -> profile.copy(obstacle = i)
                },
            )
            picking = null
        }
    }
}

// --- Цель: вес и рекомендации ------------------------------------------------

@Composable
fun WeightGoalScreen(
    profile: Profile,
    goals: Goals,
    onProfile: (Profile) -> Unit,
    onGoals: (Goals) -> Unit,
    onLogWeight: (Double) -> Unit,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
) {
    val l = LocalL.current
    // suggestedGoals() is recomputed on every recomposition, so the suggestion always follows the
    // profile as it currently is.
    val suggested = profile.suggestedGoals()

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            ScreenHeader(l.prof.weightGoal, onBack)
        }
        item { WeightGoalLogItem(l, profile, onProfile, onLogWeight)(this) }
        // The desired-weight item is left out when target equals 1. The other items are shown
        // either way.
        if (profile.target != 1) {
            item { WeightGoalDesiredItem(l, profile, onProfile)(this) }
        }
        item { WeightGoalSuggestedItem(l, suggested, onGoals, goals)(this) }
    }
}

/** Шаг 0,1 кг в пределах 30–300 кг. */
@Composable
internal fun WeightStepper(kg: Double, onChange: (Double) -> Unit) {
    val l = LocalL.current
    // Each tap moves the weight by 0.1 kg and clamps it to 30–300. At 30.05, minus gives 29.95,
    // which is raised to 30.0.
    Stepper(l.kgOf(kg), { onChange((kg - 0.1).coerceAtLeast(30.0)) }, { onChange((kg + 0.1).coerceAtMost(300.0)) })
}

@Composable
internal fun Stepper(value: String, onMinus: () -> Unit, onPlus: () -> Unit, fontSize: TextUnit = 32.sp) {
    val l = LocalL.current
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RoundButton(Icons.Rounded.Remove, l.less, onMinus)
        // weight(1f) gives the value all the width left between the two 48dp buttons, and maxLines
        // = 1 keeps the row at one fixed height.
        Text(
            value, color = ink, fontSize = fontSize, fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center, maxLines = 1,
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
        )
        RoundButton(Icons.Rounded.Add, l.more, onPlus)
    }
}

@Composable
private fun RoundButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The button is 48dp round. The icon's label string is what accessibility services read, since
    // the Box has no text of its own.
    Box(
        Modifier
            .size(48.dp)
            .clip(CircleShape)
            .background(canvas0)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, label, Modifier.size(22.dp), tint = ink) }
}

@Composable
internal fun WideButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(ink)
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is drawn with a null content description because the label text next to it
        // already names the action.
        Icon(icon, null, Modifier.size(18.dp), tint = onInk)
        Spacer(Modifier.size(8.dp))
        Text(label, color = onInk, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

// --- История изменений веса --------------------------------------------------

@Composable
fun WeightHistoryScreen(
    profile: Profile,
    weights: List<WeighIn>,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
) {
    val l = LocalL.current
    val lang = LocalLang.current
    // Sorted from oldest to newest by at. Both the latest-weight panel and the history item
    // receive this sorted list.
    val sorted = weights.sortedBy { it.at }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { WeightHeaderItem(l, onBack)(this) }
        // With no weigh-ins only the empty-state panel is shown, so the items after it never
        // receive an empty list.
        if (sorted.isEmpty()) {
            item { EmptyStatePanel(l)(this) }
        } else {
            item { LatestWeightPanel(profile, sorted, l, lang)(this) }
            item { WeightHistoryItem(sorted, lang, l)(this) }
        }
    }
}

@Composable
internal fun WeightChart(points: List<WeighIn>) {
    // points must not be empty, since minOf and maxOf throw on an empty list.
    val lo = points.minOf { it.kg }
    val hi = points.maxOf { it.kg }
    // The vertical span is at least 1 kg. This keeps a flat series from dividing by zero: all
    // points at 70 kg give range 1, and every point sits on the bottom line.
    val range = (hi - lo).coerceAtLeast(1.0)
    // Copies the top-level colour into a local val so that the draw lambda captures a plain value.
    val ink = ink
    Canvas(Modifier.fillMaxWidth().height(140.dp)) {
        // A single weigh-in cannot form a line, so one dot is drawn in the middle of the canvas.
        if (points.size < 2) {
            drawCircle(ink, radius = 6f, center = Offset(size.width / 2, size.height / 2))
            return@Canvas
        }
        // The points are spread evenly across the width, no matter how far apart their dates are.
        // Three points on a 300px canvas land at x = 0, 150 and 300.
        val stepX = size.width / (points.size - 1)
        // The y value is inverted because canvas y grows downward. The 12f and 6f keep 6px free at
        // the top and bottom. With lo 70, hi 72 and a point at 71, the fraction is 0.5, so y =
        // (height − 12) × 0.5 + 6.
        fun pt(i: Int) = Offset(
            stepX * i,
            (size.height - 12f) * (1f - ((points[i].kg - lo) / range).toFloat()) + 6f,
        )
        val path = Path().apply {
            moveTo(pt(0).x, pt(0).y)
            for (i in 1 until points.size) lineTo(pt(i).x, pt(i).y)
        }
        drawPath(
            path, ink, style = Stroke(width = 5f, cap = StrokeCap.Round),
        )
        // Dots are drawn after the path so that they sit on top of the line.
        for (i in points.indices) drawCircle(ink, radius = 6f, center = pt(i))
    }
}

// --- Расшифровка колец --------------------------------------------------------

@Composable
fun RingsScreen(onBack: () -> Unit, contentPadding: PaddingValues) {
    val l = LocalL.current
    // This order is tied to l.prof.ringNames and ringTexts by index. Both lists need at least four
    // entries in the same order, or the lookups below throw.
    val marks = listOf(DayMark.OnTarget, DayMark.Slight, DayMark.Over, DayMark.Empty)

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            ScreenHeader(l.prof.rings, onBack)
        }
        item {
            Text(
                l.prof.ringsSub, color = ink, fontSize = 14.sp, lineHeight = 21.sp,
                modifier = Modifier.padding(horizontal = 18.dp),
            )
        }
        marks.forEachIndexed { index, mark ->
            item {
                Panel {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The click handler is empty, so the ring here is only a sample in the
                        // legend.
                        DayRing(mark, 46.dp) {}
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(l.prof.ringNames[index], color = ink, fontSize = 17.sp, fontWeight = FontWeight.Black)
                            Spacer(Modifier.height(4.dp))
                            Text(l.prof.ringTexts[index], color = muted, fontSize = 13.sp, lineHeight = 18.sp)
                        }
                    }
                }
            }
        }
    }
}

// --- Юридические документы ----------------------------------------------------

@Composable
fun LegalScreen(doc: LegalDoc, onBack: () -> Unit, contentPadding: PaddingValues) {
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            ScreenHeader(doc.title, onBack)
        }
        // Each section is destructured into a heading and a body, and each one becomes its own
        // lazy item inside a panel.
        doc.sections.forEach { (heading, body) ->
            item { LegalSection(heading, body) }
        }
    }
}

@Composable
private fun LegalSection(heading: String, body: String) {
    Panel {
        Text(heading, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(body, color = muted, fontSize = 14.sp, lineHeight = 20.sp)
    }
}
