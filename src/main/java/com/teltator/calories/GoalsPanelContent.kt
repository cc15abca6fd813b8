/*
 * Lays out five menu rows split by dividers inside a caller's column: nutrition, weight goal,
 * history, reminders and rings. A click on any row passes that row's own ProfilePage to onOpen.
 * Three of the rows also show a summary value built from goals, profile and the strings.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DonutLarge
import androidx.compose.material.icons.rounded.DonutSmall
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.NotificationsNone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * The goals and tracking rows, invoked with the ColumnScope of the Panel that holds them.
 */
class GoalsPanelContent(
    private val strings: L,
    private val goals: Goals,
    private val onOpen: (ProfilePage) -> Unit,
    private val profile: Profile,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // with(scope) makes the caller's ColumnScope the receiver, so every call below runs inside
        // the holding Panel's column.
        with(scope) {
            // The value is the kcal goal formatted by strings.kcalOf. As in each row here, the
            // click lambda is remembered keyed on onOpen.
            MenuRow(
                icon = Icons.Rounded.DonutLarge,
                label = strings.prof.nutrition,
                value = strings.kcalOf(goals.kcal),
                onClick = remember(onOpen) { { onOpen(ProfilePage.Nutrition) } },
            )
            RowDivider()
            // The value shown comes from profile.weightKg, not from goals.
            MenuRow(
                icon = Icons.Rounded.Flag,
                label = strings.prof.weightGoal,
                value = strings.kgOf(profile.weightKg),
                onClick = remember(onOpen) { { onOpen(ProfilePage.WeightGoal) } },
            )
            RowDivider()
            MenuRow(
                icon = Icons.Rounded.History,
                label = strings.prof.history,
                onClick = remember(onOpen) { { onOpen(ProfilePage.History) } },
            )
            RowDivider()
            // remindersValue builds the summary from the profile and strings, and it runs again on
            // every composition of this panel.
            MenuRow(
                icon = Icons.Rounded.NotificationsNone,
                label = strings.prof.reminders,
                value = remindersValue(profile, strings),
                onClick = remember(onOpen) { { onOpen(ProfilePage.Reminders) } },
            )
            RowDivider()
            MenuRow(
                icon = Icons.Rounded.DonutSmall,
                label = strings.prof.rings,
                onClick = remember(onOpen) { { onOpen(ProfilePage.Rings) } },
            )
        }
    }
}
