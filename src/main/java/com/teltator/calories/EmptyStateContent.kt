/*
 * Draws the message shown when there are no weigh-ins: a bold heading and a smaller muted subline,
 * both from the profile strings. It runs with the caller's ColumnScope as receiver, so the
 * enclosing panel controls width and padding.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EmptyStateContent(private val strings: L) {
    @Composable
    operator fun invoke(panelScope: ColumnScope) = panelScope.run {
        Text(
            strings.prof.historyEmpty,
            color = ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(6.dp))
        Text(
            strings.prof.historyEmptySub,
            color = muted,
            fontSize = 13.sp
        )
    }
}
