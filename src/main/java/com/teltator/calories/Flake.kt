/*
 * A file-private immutable value holding position, delay, spin, size and color.
 */
package com.teltator.calories

import androidx.compose.ui.graphics.Color

private data class Flake(val x: Float, val delay: Float, val spin: Float, val size: Float, val color: Color)
