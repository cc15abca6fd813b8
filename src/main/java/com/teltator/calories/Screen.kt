package com.teltator.calories

// Navigation destinations of the app.
internal sealed interface Screen {
    data object Home : Screen
    data object Analytics : Screen
    data object Goals : Screen
    data object Profile : Screen
    data class Sub(val page: ProfilePage) : Screen
    /**
     * Destinations compare by value, so two Detail screens with the same id are equal.
     */
    data class Detail(val id: Long) : Screen
    // Analysis of the given photo in progress.
    data class Analyzing(val photo: String?) : Screen
    // Analysis of the given photo failed with the given message.
    data class Failed(val photo: String?, val message: String) : Screen
}
