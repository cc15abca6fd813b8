/*
 * Lists the five personal fields in a padded panel with dividers between them, each row showing
 * the current value. Tapping a row writes the matching Field into the shared editing state; this
 * class only sets that state, leaving whoever observes it to act on it and reset it.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

// Panel with one editable row per personal profile field; tapping a row selects it for editing.
internal class PersonalPanelItem(
    private val strings: L,
    private val profile: Profile,
    private val editing: MutableState<Field?>,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        Panel(padding = 20.dp) {
            // ifBlank also catches whitespace-only names, so the row shows the noName text
            // instead.
            EditRow(strings.prof.nameField, profile.name.ifBlank { strings.prof.noName }) { editing.value = Field.Name }
            RowDivider()
            EditRow(strings.prof.currentWeight, strings.kgOf(profile.weightKg)) { editing.value = Field.Weight }
            RowDivider()
            EditRow(strings.prof.heightRow, strings.cmOf(profile.heightCm)) { editing.value = Field.Height }
            RowDivider()
            EditRow(strings.prof.birthDate, birthText(profile, strings)) { editing.value = Field.Birth }
            RowDivider()
            // A sex with no entry in sexes shows an empty label instead of failing.
            EditRow(strings.prof.genderField, strings.sexes.getOrElse(profile.sex) { "" }) { editing.value = Field.Sex }
        }
    }
}
