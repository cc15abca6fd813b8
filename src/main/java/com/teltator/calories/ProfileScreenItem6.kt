package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ProfileScreenItem6(
    private val strings: L,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Header only, titled with the account section string.
        SectionTitle(strings.prof.secAccount)
    }
}
