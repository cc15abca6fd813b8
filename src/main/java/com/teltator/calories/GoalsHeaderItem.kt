/*
 * Draws the goals section's title from the given strings as a single lazy-list item.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class GoalsHeaderItem(
    private val strings: L,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SectionTitle(strings.prof.secGoals)
    }
}
