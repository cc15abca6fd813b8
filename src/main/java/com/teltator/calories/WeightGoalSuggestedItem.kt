/*
 * Renders a panel that offers a suggested Goals value and shows the goals currently in effect.
 * Tapping the button hands the whole suggested object to onGoals.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Кнопка применения предложенных целей + отображение текущей дневной цели. */
internal class WeightGoalSuggestedItem(
    private val strings: L,
    private val suggested: Goals,
    private val onGoals: (Goals) -> Unit,
    private val goals: Goals,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Panel {
            // The label shows suggested.kcal, while the last line shows goals.kcal, so the offered
            // and the current kcal values appear side by side.
            WideButton(Icons.Rounded.AutoAwesome, strings.prof.recalc(suggested.kcal)) {
                onGoals(suggested)
            }
            Spacer(Modifier.height(8.dp))
            Text(strings.prof.recalcSub, color = muted, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Text(strings.goalIs(goals.kcal), color = muted, fontSize = 12.sp)
        }
    }
}
