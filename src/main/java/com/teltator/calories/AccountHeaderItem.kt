/*
 * Draws the account section's title from the given strings as one lazy-list item.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AccountHeaderItem(
    private val strings: L,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SectionTitle(strings.prof.secAccount)
    }
}
