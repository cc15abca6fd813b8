/*
 * Renders a panel for editing the profile's current weight and logging it. Stepper edits go out
 * through onProfile as profile copies. The log button sends weightKg from the profile this item
 * was constructed with.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MonitorWeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Текущий вес: шагер текущего веса + кнопка записи веса. */
internal class WeightGoalLogItem(
    private val strings: L,
    private val profile: Profile,
    private val onProfile: (Profile) -> Unit,
    private val onLogWeight: (Double) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Panel {
            Text(strings.prof.currentWeight, color = muted, fontSize = 14.sp)
            Spacer(Modifier.height(8.dp))
            WeightStepper(profile.weightKg) { onProfile(profile.copy(weightKg = it)) }
            Spacer(Modifier.height(14.dp))
            // Logs the weight held in this instance's val profile. A stepper change is therefore
            // logged only once the caller builds a new item from the updated profile.
            WideButton(Icons.Rounded.MonitorWeight, strings.prof.logWeight) {
                onLogWeight(profile.weightKg)
            }
            Spacer(Modifier.height(8.dp))
            Text(strings.prof.logWeightSub, color = muted, fontSize = 12.sp)
        }
    }
}
