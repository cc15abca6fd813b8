/*
 * Offers the appearance choice as a segmented control under a title and subtitle. Picking a
 * segment passes onProfile a copy of the profile with only appearance changed, leaving the caller
 * to store it.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PreferencesAppearanceItem(
    private val strings: L,
    private val profile: Profile,
    private val onProfile: (Profile) -> Unit,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        Panel {
            Text(strings.prof.appearance, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(strings.prof.appearanceSub, color = muted, fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))
            // The selected segment is read from profile.appearance, so it moves only after the
            // caller supplies the updated profile.
            Segments(strings.prof.appearances, profile.appearance) { next ->
                onProfile(profile.copy(appearance = next))
            }
        }
    }
}
