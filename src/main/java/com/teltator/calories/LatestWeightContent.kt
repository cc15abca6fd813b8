/*
 * Summarises the weigh-ins with the last weight in large type, the change since the first entry,
 * the distance to the goal weight and a chart. ordered must not be empty, because last() and
 * first() throw on an empty list.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

internal class LatestWeightContent(
    private val profile: Profile,
    private val ordered: List<WeighIn>,
    private val strings: L,
    private val lang: Lang
) {
    @Composable
    operator fun invoke(panelScope: ColumnScope) = panelScope.run {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                strings.kgOf(ordered.last().kg),
                color = ink,
                fontSize = 34.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(Modifier.size(10.dp))
            // Change runs from the list's first entry to its last, so 82.4 followed by 80.1 gives
            // about −2.3.
            val change = ordered.last().kg - ordered.first().kg
            // Only show the change once there is more than one weigh-in and it is noticeable
            if (ordered.size > 1 && abs(change) >= 0.05) {
                Text(
                    text = strings.prof.changeSince(
                        (if (change > 0) "+" else "−") + strings.kgOf(abs(change)),
                        dayMonth(ordered.first().at, lang)
                    ),
                    color = if (change > 0) carbsAmber else accent,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
            }
        }
        // The distance-to-goal line is skipped only when profile.target is 1.
        if (profile.target != 1) {
            // abs makes the distance positive on either side of the goal: 80.0 or 70.0 against
            // desiredKg 75.0 both give 5.0.
            val left = abs(ordered.last().kg - profile.desiredKg)
            Text(
                strings.prof.leftToGoal(strings.kgOf(left)),
                color = muted,
                fontSize = 13.sp
            )
        }
        Spacer(Modifier.height(16.dp))
        // The chart gets at most the last 30 entries, and takeLast returns the whole list when it
        // is shorter.
        WeightChart(ordered.takeLast(30))
    }
}
