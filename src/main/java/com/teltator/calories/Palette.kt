/*
 * Groups one colour scheme as an immutable value: Compose colours for text, surfaces, accent and
 * nutrients, and a flag telling whether it is dark.
 */
package com.teltator.calories

import androidx.compose.ui.graphics.Color

data class Palette(
    val ink: Color,
    val onInk: Color,
    val muted: Color,
    val line: Color,
    val canvas0: Color,
    val paper: Color,
    val backdrop: Color,
    val accent: Color,
    val proteinRed: Color,
    val carbsAmber: Color,
    val fatBlue: Color,
    val goodGreen: Color,
    val fiberPurple: Color,
    val sugarPink: Color,
    val sodiumYellow: Color,
    val dark: Boolean,
)
