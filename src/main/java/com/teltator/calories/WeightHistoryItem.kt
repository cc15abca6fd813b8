/*
 * Renders weight-history rows as a single lazy-list item by wrapping a HistoryRowsContent, built
 * from the same weigh-ins, language and strings, inside a Panel.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class WeightHistoryItem(
    private val ordered: List<WeighIn>,
    private val lang: Lang,
    private val strings: L
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        with(itemScope) {
            Panel(20.dp) {
                // A new content object is built on each composition and immediately invoked with
                // the lambda's receiver.
                HistoryRowsContent(
                    ordered = ordered,
                    lang = lang,
                    strings = strings
                )(this)
            }
        }
    }
}
