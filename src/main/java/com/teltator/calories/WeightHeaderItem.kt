/*
 * Emits the weight-history screen header as a lazy-list item, passing the history title and onBack
 * to ScreenHeader.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class WeightHeaderItem(
    private val strings: L,
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = itemScope.run {
        ScreenHeader(strings.prof.history, onBack)
    }
}
