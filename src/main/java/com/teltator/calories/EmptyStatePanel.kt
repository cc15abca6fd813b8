/*
 * Wraps the empty-history message in a Panel so it can be emitted as a single lazy-list item.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyStatePanel(private val strings: L) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = itemScope.run {
        Panel {
            EmptyStateContent(strings)(this)
        }
    }
}
