/*
 * Places the latest-weight summary in a Panel as one lazy-list item and passes every argument
 * through unchanged, so ordered needs at least one weigh-in.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LatestWeightPanel(
    private val profile: Profile,
    private val ordered: List<WeighIn>,
    private val strings: L,
    private val lang: Lang
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = itemScope.run {
        Panel {
            LatestWeightContent(profile, ordered, strings, lang)(this)
        }
    }
}
