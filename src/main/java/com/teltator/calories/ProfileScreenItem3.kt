package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ProfileScreenItem3(
    private val strings: L,
    private val meals: List<Meal>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Meal rendering is delegated; this item only wraps it in a Panel.
        Panel { ProfileScreenItem3Content(strings, meals) }
    }
}
