package com.teltator.calories

import androidx.compose.runtime.Composable

/** The four interface languages, each as its flag and native name. */
@Composable
fun LanguageSheet(current: Lang, onDismiss: () -> Unit, onPick: (Lang) -> Unit) {
    PickDialog(LocalL.current.language, Lang.entries.map { "${it.flag} ${it.native}" }, current.ordinal, onDismiss) {
        onPick(Lang.entries[it])
    }
}
