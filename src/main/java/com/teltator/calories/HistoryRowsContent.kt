/*
 * Lists every weigh-in as a row with its date on the left and its weight on the right. Rows are
 * drawn into the caller's ColumnScope, so the surrounding panel supplies the card and padding.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class HistoryRowsContent(
    private val ordered: List<WeighIn>,
    private val lang: Lang,
    private val strings: L
) {
    @Composable
    operator fun invoke(panelScope: ColumnScope) = panelScope.run {
        // The list is reversed before drawing, so its last entry is drawn first: weigh-ins A, B, C
        // appear as C, B, A.
        ordered.reversed().forEachIndexed { index, weighIn ->
            if (index > 0) RowDivider()
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the date all leftover width, which pushes the kilogram value to
                // the right edge.
                Text(
                    dayMonth(weighIn.at, lang),
                    color = muted,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    strings.kgOf(weighIn.kg),
                    color = ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
