package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class StatsPanel(
    private val strings: L,
    private val meals: List<Meal>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // StatsContent draws the stats; this item only wraps them in a Panel.
        Panel { StatsContent(strings, meals) }
    }
}
