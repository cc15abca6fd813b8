/*
 * Puts the preferences screen header in the list, handing onBack through to ScreenHeader for the
 * back action.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PreferencesHeaderItem(
    private val strings: L,
    private val onBack: () -> Unit,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        ScreenHeader(strings.prof.prefs, onBack)
    }
}
