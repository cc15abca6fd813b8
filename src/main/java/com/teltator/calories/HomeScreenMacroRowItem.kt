/*
 * Lays out three macro cards for protein, carbs and fat side by side in one row of a lazy list.
 * Each card gets its label from l, the amount eaten, its goal from goals, and its own color and
 * icon.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Grain
import androidx.compose.material.icons.rounded.WaterDrop
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.HomeScreenMacroRowItem(
    l: L,
    eatenProtein: Double,
    goals: Goals,
    eatenCarbs: Double,
    eatenFat: Double
) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
    // A weight of 1f on every card splits the row width left after the two 14 dp gaps into equal
    // thirds.
    MacroCard(l.protein, eatenProtein, goals.proteinG, proteinRed, Icons.Rounded.Bolt, Modifier.weight(1f))
    MacroCard(l.carbs, eatenCarbs, goals.carbsG, carbsAmber, Icons.Rounded.Grain, Modifier.weight(1f))
    MacroCard(l.fat, eatenFat, goals.fatG, fatBlue, Icons.Rounded.WaterDrop, Modifier.weight(1f))
    }
}
