/*
 * Renders an icon by passing it and its color to RingIcon, along with a fixed 18 dp value.
 */
package com.teltator.calories

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
private fun HomeScreenMacroCardIcon(icon: ImageVector, color: Color) {
    RingIcon(icon, color, 18.dp)
}
