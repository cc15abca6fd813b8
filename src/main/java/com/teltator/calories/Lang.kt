package com.teltator.calories

import java.util.Locale

/** Interface languages: the code stored in Profile.lang, and the flag and name the pickers show. */
enum class Lang(val code: String, val flag: String, val native: String, val locale: Locale) {
    RU("ru", "🇷🇺", "Русский", Locale("ru")),
    EN("en", "🇬🇧", "English", Locale.ENGLISH),
    ES("es", "🇪🇸", "Español", Locale("es")),
    DE("de", "🇩🇪", "Deutsch", Locale.GERMAN);

    companion object {
        /** An unknown code reads as the system's language. */
        fun of(code: String): Lang = entries.firstOrNull { it.code == code } ?: ofSystem()

        /** The device's language when it is one of these, else RU. */
        fun ofSystem(): Lang = entries.firstOrNull { it.code == Locale.getDefault().language } ?: RU
    }
}
