/*
 * Shows the profile's age as a single small muted text line, indented 6 dp from the start edge.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Line with the profile's age. */
internal class PersonalAgeItem(
    private val strings: L,
    private val profile: Profile,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // profile.age() is called again on every composition of this line rather than being
        // stored.
        Text(strings.ageIs(profile.age()), color = muted, fontSize = 12.sp, modifier = Modifier.padding(start = 6.dp))
    }
}
