/*
 * Chooses between a light and a dark colour set and makes the chosen one visible to every
 * composable beneath CaloriesTheme. darkWanted turns the user's stored mode into the boolean that
 * CaloriesTheme takes. CaloriesTheme then provides the matching palette through LocalPalette and
 * builds a Material colour scheme from the same values. The top-level colour getters read that
 * provided palette, so they reflect the choice only when called inside CaloriesTheme and give
 * light colours anywhere else.
 */
package com.teltator.calories

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Near-black ink sits on white paper and backdrop, and dark is false so code holding a palette can
 * tell which one it has.
 */
val LightPalette = Palette(
    ink = Color(0xFF0B0B0F),
    onInk = Color.White,
    muted = Color(0xFF8A8A8E),
    line = Color(0xFFEDEDED),
    canvas0 = Color(0xFFF7F7F7),
    paper = Color.White,
    backdrop = Color.White,
    accent = Color(0xFFE8834A),
    proteinRed = Color(0xFFEF4444),
    carbsAmber = Color(0xFFF59E0B),
    fatBlue = Color(0xFF3B82F6),
    goodGreen = Color(0xFF22C55E),
    fiberPurple = Color(0xFF8B5CF6),
    sugarPink = Color(0xFFEC4899),
    sodiumYellow = Color(0xFFEAB308),
    dark = false,
)

// The same slots with the values flipped: ink becomes a near-white, paper a
// near-black, and every accent is a lighter shade of its light-palette colour.
val DarkPalette = Palette(
    ink = Color(0xFFF3F3F6),
    onInk = Color(0xFF0B0B0F),
    muted = Color(0xFF9A9AA3),
    line = Color(0xFF2C2C35),
    canvas0 = Color(0xFF22222A),
    paper = Color(0xFF16161C),
    backdrop = Color(0xFF0B0B0F),
    accent = Color(0xFFF0955F),
    proteinRed = Color(0xFFF87171),
    carbsAmber = Color(0xFFFBBF24),
    fatBlue = Color(0xFF60A5FA),
    goodGreen = Color(0xFF4ADE80),
    fiberPurple = Color(0xFFA78BFA),
    sugarPink = Color(0xFFF472B6),
    sodiumYellow = Color(0xFFFACC15),
    dark = true,
)

/**
 * Readers outside any provider get LightPalette. Because this local is static, a new palette
 * recomposes the whole provided subtree instead of tracking each read, which suits a value that
 * changes only when the theme flips.
 */
val LocalPalette = staticCompositionLocalOf { LightPalette }

/**
 * Each getter is composable because it reads the current palette, so these can only be used during
 * composition, not in click callbacks or plain functions.
 */
val ink: Color @Composable get() = LocalPalette.current.ink
val onInk: Color @Composable get() = LocalPalette.current.onInk
val muted: Color @Composable get() = LocalPalette.current.muted
val line: Color @Composable get() = LocalPalette.current.line
val canvas0: Color @Composable get() = LocalPalette.current.canvas0
val paper: Color @Composable get() = LocalPalette.current.paper
val backdrop: Color @Composable get() = LocalPalette.current.backdrop
val accent: Color @Composable get() = LocalPalette.current.accent
val proteinRed: Color @Composable get() = LocalPalette.current.proteinRed
val carbsAmber: Color @Composable get() = LocalPalette.current.carbsAmber
val fatBlue: Color @Composable get() = LocalPalette.current.fatBlue
val goodGreen: Color @Composable get() = LocalPalette.current.goodGreen
val fiberPurple: Color @Composable get() = LocalPalette.current.fiberPurple
val sugarPink: Color @Composable get() = LocalPalette.current.sugarPink
val sodiumYellow: Color @Composable get() = LocalPalette.current.sodiumYellow
// Destructive actions, such as erasing all data, read the palette's red.
val danger: Color @Composable get() = LocalPalette.current.proteinRed

/**
 * Whether the dark theme is in force, given the user's choice: 1 forces light,
 * 2 forces dark, anything else follows [isSystemInDarkTheme].
 */
@Composable
fun darkWanted(mode: Int): Boolean {
    // Mode 0, or any unlisted value such as 3, falls through to the system setting.
    return when (mode) {
        1 -> false
        2 -> true
        else -> isSystemInDarkTheme()
    }
}

@Composable
fun CaloriesTheme(dark: Boolean, content: @Composable () -> Unit) {
    val palette = if (dark) DarkPalette else LightPalette
    // Only six roles are set here. Every other Material role, such as secondary or error, keeps
    // the library default of the light or dark scheme chosen here.
    val scheme = if (dark) {
        darkColorScheme(
            primary = palette.ink,
            onPrimary = palette.onInk,
            background = palette.backdrop,
            onBackground = palette.ink,
            surface = palette.paper,
            onSurface = palette.ink,
        )
    } else {
        lightColorScheme(
            primary = palette.ink,
            onPrimary = palette.onInk,
            background = palette.backdrop,
            onBackground = palette.ink,
            surface = palette.paper,
            onSurface = palette.ink,
        )
    }
    CompositionLocalProvider(LocalPalette provides palette) {
        MaterialTheme(colorScheme = scheme) {
            // The backdrop equals the scheme's background, so the Surface takes onBackground, the
            // palette's ink, as the default content colour for text and icons.
            Surface(modifier = Modifier.fillMaxSize(), color = palette.backdrop, content = content)
        }
    }
}
