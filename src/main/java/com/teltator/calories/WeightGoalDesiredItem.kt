/*
 * Renders a panel for the goal weight and weekly pace of a Profile. It keeps no state of its own:
 * each edit is reported through onProfile as a modified copy of the profile passed in. A
 * weeks-to-goal hint follows when weeksToGoal is positive.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Желаемый вес: шагер цели + темп (шагер) + срок достижения цели в неделях. */
internal class WeightGoalDesiredItem(
    private val strings: L,
    private val profile: Profile,
    private val onProfile: (Profile) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Panel {
            Text(strings.prof.desiredWeight, color = muted, fontSize = 14.sp)
            Spacer(Modifier.height(8.dp))
            // The stepper starts from desiredKg, and its callback returns a profile copy with only
            // that field replaced.
            WeightStepper(profile.desiredKg) { onProfile(profile.copy(desiredKg = it)) }
            Spacer(Modifier.height(18.dp))
            Text(strings.prof.paceField, color = muted, fontSize = 14.sp)
            Spacer(Modifier.height(8.dp))
            // Each tap moves the pace by 0.1 kg within the range 0.1 to 1.5. From 0.1 the minus
            // button yields 0.1 again, and from 1.5 the plus button stays at 1.5.
            Stepper(
                strings.prof.perWeek(strings.kgOf(profile.paceKgWeek)),
                { onProfile(profile.copy(paceKgWeek = (profile.paceKgWeek - 0.1).coerceAtLeast(0.1))) },
                { onProfile(profile.copy(paceKgWeek = (profile.paceKgWeek + 0.1).coerceAtMost(1.5))) },
                20.sp,
            )
            val weeks = profile.weeksToGoal()
            // The hint appears only for a positive week count; zero or less hides both the line
            // and its spacer.
            if (weeks > 0) {
                Spacer(Modifier.height(10.dp))
                Text(
                    strings.onb.paceReachPrefix + strings.period(weeks) + strings.onb.paceReachSuffix,
                    color = muted,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
