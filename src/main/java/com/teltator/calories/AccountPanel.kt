/*
 * Renders the account panel as one lazy-list item holding three menu rows split by dividers. The
 * first two rows pass a ProfilePage to onOpen. The language row only sets the shared pickingLang
 * state to true, so whoever owns that state decides what follows.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

class AccountPanel(
    private val strings: L,
    private val onOpen: (ProfilePage) -> Unit,
    private val lang: Lang,
    private val pickingLang: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Panel(20.dp) {
            // The click lambda is remembered keyed on onOpen. It keeps the same identity across
            // recompositions and is rebuilt only when a different onOpen arrives.
            MenuRow(
                icon = Icons.Rounded.Badge,
                label = strings.prof.personal,
                onClick = remember(onOpen) { { onOpen(ProfilePage.Personal) } },
            )
            RowDivider()
            MenuRow(
                icon = Icons.Rounded.Tune,
                label = strings.prof.prefs,
                onClick = remember(onOpen) { { onOpen(ProfilePage.Prefs) } },
            )
            RowDivider()
            // The value is the current language's flag and native name joined by a space. A click
            // only sets pickingLang to true, and nothing here sets it back to false.
            MenuRow(
                icon = Icons.Rounded.Translate,
                label = strings.language,
                value = "${lang.flag} ${lang.native}",
                onClick = {
                    pickingLang.value = true
                },
            )
        }
    }
}
