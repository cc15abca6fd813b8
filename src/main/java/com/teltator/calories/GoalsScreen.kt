/*
 * Renders a screen for viewing and editing daily nutrition goals: tappable rows for calories and
 * macros, a toggle that reveals fiber, sugar and sodium rows, a button that replaces every goal
 * with values suggested from the profile, and a note built from the current macro grams. Tapping a
 * row records which field is being edited, and that opens one shared edit dialog. Saving keeps
 * only the digits, clamps the number to a range for that field and passes a copied Goals to
 * onGoals. The screen keeps no copy of the goals, so the values shown change only when the caller
 * passes new goals back in.
 */
package com.teltator.calories

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds only two pieces of local UI state, the field under edit and whether the extra nutrient
 * rows are shown; goal values come in only through goals and leave only through onGoals.
 */
@Composable
fun GoalsScreen(
    goals: Goals,
    profile: Profile,
    onGoals: (Goals) -> Unit,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
) {
    val strings = LocalL.current
    // Null means no dialog is open. A GoalField value picks the dialog's label, starting value,
    // unit and clamp range below.
    var editing by remember { mutableStateOf<GoalField?>(null) }
    // Starts collapsed each time the screen enters composition, so the fiber, sugar and sodium
    // rows are hidden until the toggle row is tapped.
    var micros by remember { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { ScreenHeader(strings.goalsTitle, onBack) }

        item {
            Panel(padding = 20.dp) {
                // Calories are shown as a bare number, while every other row formats its value
                // with gramsOf or mgOf.
                GoalRow(ink, strings.prof.calorieGoal, "${goals.kcal}") { editing = GoalField.Kcal }
                RowDivider()
                GoalRow(proteinRed, strings.prof.proteinGoal, strings.gramsOf(goals.proteinG)) {
                    editing = GoalField.Protein
                }
                RowDivider()
                GoalRow(carbsAmber, strings.prof.carbGoal, strings.gramsOf(goals.carbsG)) {
                    editing = GoalField.Carbs
                }
                RowDivider()
                GoalRow(fatBlue, strings.prof.fatGoal, strings.gramsOf(goals.fatG)) {
                    editing = GoalField.Fat
                }
                // The three extra rows are only hidden here. Their values stay in goals and still
                // reach the edit dialog and the suggested-goals button.
                if (micros) {
                    RowDivider()
                    GoalRow(fiberPurple, strings.prof.fiberGoal, strings.gramsOf(goals.fiberG)) {
                        editing = GoalField.Fiber
                    }
                    RowDivider()
                    GoalRow(sugarPink, strings.prof.sugarGoal, strings.gramsOf(goals.sugarG)) {
                        editing = GoalField.Sugar
                    }
                    RowDivider()
                    GoalRow(sodiumYellow, strings.prof.sodiumGoal, strings.mgOf(goals.sodiumMg)) {
                        editing = GoalField.Sodium
                    }
                }
                RowDivider()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { micros = !micros }
                        .padding(vertical = 15.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        if (micros) strings.prof.hideMicros else strings.prof.showMicros,
                        modifier = Modifier.weight(1f),
                        color = muted,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Icon(
                        if (micros) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                        contentDescription = null,
                        tint = muted,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
        }

        item {
            // Replaces all seven goals at once with the profile's suggestion, overwriting any
            // values the user entered by hand.
            OutlineButton(strings.prof.autoGoals, onClick = { onGoals(profile.suggestedGoals()) })
        }

        item {
            // The note takes the current macro grams, so it is rebuilt after each save or
            // suggestion.
            Text(
                strings.formulaNote(goals.proteinG, goals.carbsG, goals.fatG),
                modifier = Modifier.padding(horizontal = 6.dp),
                color = muted,
                fontSize = 12.sp,
            )
        }
    }

    // The when is exhaustive over GoalField, so adding a field requires new branches here, in the
    // unit choice and in the save clamp.
    editing?.let { field ->
        val (label, current) = when (field) {
            GoalField.Kcal -> strings.prof.calorieGoal to goals.kcal
            GoalField.Protein -> strings.prof.proteinGoal to goals.proteinG
            GoalField.Carbs -> strings.prof.carbGoal to goals.carbsG
            GoalField.Fat -> strings.prof.fatGoal to goals.fatG
            GoalField.Fiber -> strings.prof.fiberGoal to goals.fiberG
            GoalField.Sugar -> strings.prof.sugarGoal to goals.sugarG
            GoalField.Sodium -> strings.prof.sodiumGoal to goals.sodiumMg
        }
        EditDialog(
            label = label,
            initial = current.toString(),
            keyboard = KeyboardType.Number,
            unit = when (field) {
                GoalField.Kcal -> strings.kcalUnit
                // the milligram unit label is whatever follows the number in the formatted text
                GoalField.Sodium -> strings.mgOf(0).substringAfter(' ')
                else -> strings.gUnit
            },
            onDismiss = { editing = null },
            onSave = { raw ->
                raw.filter { it.isDigit() }.toIntOrNull()?.let { value ->
                    onGoals(
                        when (field) {
                            // Non-digits are removed before parsing, so "2,000 kcal" saves as 2000
                            // and "-5" saves as 5. Input with no digits, or too many digits to fit
                            // an Int, parses to null and nothing is saved, but the dialog still
                            // closes. Out-of-range values are clamped, not rejected: 9000 kcal is
                            // stored as 8000 and 500 kcal as 800.
                            GoalField.Kcal -> goals.copy(kcal = value.coerceIn(800, 8000))
                            GoalField.Protein -> goals.copy(proteinG = value.coerceIn(0, 500))
                            GoalField.Carbs -> goals.copy(carbsG = value.coerceIn(0, 900))
                            GoalField.Fat -> goals.copy(fatG = value.coerceIn(0, 400))
                            GoalField.Fiber -> goals.copy(fiberG = value.coerceIn(0, 100))
                            GoalField.Sugar -> goals.copy(sugarG = value.coerceIn(0, 300))
                            GoalField.Sodium -> goals.copy(sodiumMg = value.coerceIn(0, 6000))
                        },
                    )
                }
                editing = null
            },
        )
    }
}

/**
 * Draws one full-width tappable row: a colored ring marker, the label, the value in bold and an
 * edit icon. Tapping anywhere in the row runs onClick.
 */
@Composable
private fun GoalRow(color: Color, label: String, value: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(34.dp).clip(CircleShape).background(canvas0),
            contentAlignment = Alignment.Center,
        ) {
            // The fill is fixed at 0.75 and does not depend on any goal, so the ring only marks
            // the nutrient by color.
            ProgressRing(0.75f, color, ring = 24.dp, stroke = 4.dp)
        }
        Spacer(Modifier.size(14.dp))
        // weight(1f) lets the label take the leftover width, which pushes the value and the edit
        // icon to the right edge.
        Text(label, modifier = Modifier.weight(1f), color = ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Text(value, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.size(10.dp))
        Box(
            modifier = Modifier.size(30.dp).clip(CircleShape).background(canvas0),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Rounded.Edit, contentDescription = null, tint = ink, modifier = Modifier.size(15.dp))
        }
    }
}
