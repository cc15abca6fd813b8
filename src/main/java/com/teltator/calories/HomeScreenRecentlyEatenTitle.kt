/*
 * Draws the recently eaten heading, with its text taken from l, as bold 20 sp text in the ink
 * color and with 10 dp of space above it.
 */
package com.teltator.calories

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.HomeScreenRecentlyEatenTitle(l: L) {
    Text(l.recentlyEaten, Modifier.padding(top = 10.dp), color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
}
