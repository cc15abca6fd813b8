/*
 * Turns meals into a semicolon-separated CSV, saves it in the cache and shares it through a
 * chooser; a second function opens a mail app addressed to support. exportDiary returns false
 * without writing anything when there are no meals, and writeSupport returns false instead of
 * throwing when the intent cannot be started.
 */
package com.teltator.calories

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat

fun exportDiary(context: Context, meals: List<Meal>, l: L): Boolean {
    if (meals.isEmpty()) return false
    val dateFmt = SimpleDateFormat("dd.MM.yyyy", l.lang.locale)
    val timeFmt = SimpleDateFormat("HH:mm", l.lang.locale)
    // Byte order mark first, then a ';'-separated header row.
    val out = StringBuilder("\uFEFF").append(l.prof.exportColumns.joinToString(";")).append('\n')
    // Oldest meals come first; every cell is quoted with inner quotes doubled, so a dish like Soup
    // "Mild"; hot stays one cell.
    meals.sortedBy { it.at }.forEach { m ->
        out.append(listOf(
            dateFmt.format(m.at), timeFmt.format(m.at), m.dish, "${m.weightG}",
            "${m.kcal}", formatNumber(m.proteinG, l.lang), formatNumber(m.fatG, l.lang), formatNumber(m.carbsG, l.lang),
            "${m.healthScore}"
        ).joinToString(";") { "\"" + it.replace("\"", "\"\"") + "\"" }).append('\n')
    }
    // The file name is fixed, so each export replaces the previous one.
    val dir = File(context.cacheDir, "export").apply { mkdirs() }
    val file = File(dir, "calories.csv").apply { writeText(out.toString()) }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/csv"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, l.prof.export)
        // This flag lets the receiving app read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(send, l.prof.export))
    return true
}

// Opens a support e-mail prefilled with the app version and device.
fun writeSupport(context: Context, subject: String): Boolean {
    val info = "\n\n---\n1.8 (9) · " +
        "Android ${Build.VERSION.RELEASE} · ${Build.MODEL}"
    val send = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SupportMail")).apply {
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, info)
    }
    return runCatching { context.startActivity(send) }.isSuccess
}
