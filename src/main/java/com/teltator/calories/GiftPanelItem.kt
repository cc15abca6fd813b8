/*
 * Shows GiftPanel for the profile and language as one lazy-list item. It hands GiftPanel a
 * callback that sets the shared enteringGift state to true.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class GiftPanelItem(
    private val profile: Profile,
    private val lang: Lang,
    private val enteringGift: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Remembered with no keys, so the same lambda is reused on every recomposition.
        val enterGift = remember {
            {
                enteringGift.value = true
            }
        }
        GiftPanel(profile, lang, enterGift)
    }
}
