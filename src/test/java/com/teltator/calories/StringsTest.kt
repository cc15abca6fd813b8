/*
 * Checks the localized text layer. It covers number formatting per language, Russian and German
 * plural forms, which string table each Lang returns, and whether the German table's texts sit in
 * the intended fields. It also covers how a language code falls back to the system locale and then
 * to Russian. The last test changes the JVM default locale and restores it afterwards.
 */
package com.teltator.calories

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class StringsTest {
    @Test
    fun numbersGetTheLanguagesDecimalMark() {
        // Whole numbers carry no decimal part, and German uses a comma.
        assertEquals("750", formatNumber(750.0, Lang.RU))
        assertEquals("37,5", formatNumber(37.5, Lang.DE))
        // Float noise is rounded away to one decimal.
        assertEquals("62.4", formatNumber(62.44000000000001, Lang.EN))
        assertEquals("72,5 kg", Es.kgOf(72.5))
    }

    @Test
    fun pluralForms() {
        // Numbers ending in 1 take the singular, except 11. Those ending in 2 to 4 take the
        // paucal, and 5 to 20 take the genitive plural.
        assertEquals(listOf("1 год", "3 года", "5 лет", "11 лет", "21 год", "22 года"), listOf(1, 3, 5, 11, 21, 22).map(Ru.prof.years))
        // Up to 8 weeks a period is shown in weeks. From 9 weeks it is shown in months: 9 gives 2
        // and 13 gives 3.
        assertEquals(listOf("1 неделю", "4 недели", "8 недель", "2 месяца", "3 месяца"), listOf(1, 4, 8, 9, 13).map(Ru.period))
        assertEquals(listOf("1 Woche", "8 Wochen", "2 Monate"), listOf(1, 8, 9).map(De.period))
    }

    @Test
    fun eachLanguageHasItsTableWithTextsInPlace() {
        Lang.entries.forEach { assertEquals(it, strings(it).lang) }
        // strings() hands out the tables in Lang entry order.
        assertEquals(listOf(Ru, En, Es, De), Lang.entries.map(::strings))
        // The German table's named arguments land where Ru and En put the same texts.
        assertEquals("Сделано, чтобы вы не сорвались", Ru.onb.chartTitle)
        assertEquals("Gemacht, damit du dranbleibst", De.onb.chartTitle)
        assertEquals(listOf("Калории: вопрос", "Калории: предложение"), listOf(Ru.prof.supportSubject, Ru.prof.featureSubject))
        assertEquals(listOf("Kalorien: Frage", "Kalorien: Vorschlag"), listOf(De.prof.supportSubject, De.prof.featureSubject))
        assertEquals(listOf("Ausw\u00e4hlen", "Fr\u00fcher", "L\u00f6schen"), listOf(De.choose, De.earlier, De.eraseConfirm))
        assertEquals(" bis 1.5.", De.onb.commitBy("1.5."))
        assertEquals("Tagesziel: 1800 kcal", De.onb.paceDaily(1800))
        listOf(En, Es, De).forEach {
            // Each non-Russian table must have 12 months, 7 day letters, 5 reminder slots, 4 ring
            // names and 9 export columns.
            assertEquals(listOf(12, 7, 5, 4, 9), listOf(it.onb.months, it.dayLetters, it.prof.remindSlots, it.prof.ringNames, it.prof.exportColumns).map { l -> l.size })
        }
    }

    @Test
    fun languageCodesFallBackToTheSystemThenRussian() {
        // The default locale is global JVM state, so it is saved here and restored in finally to
        // keep other tests unaffected.
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale("es"))
            assertEquals(Lang.DE, Lang.of("de"))
            // An unknown code falls back to the system language when that language is supported,
            // and to Russian otherwise, as French shows.
            assertEquals(Lang.ES, Lang.of("xx"))
            assertEquals(Lang.ES, Profile().language)
            Locale.setDefault(Locale.FRENCH)
            assertEquals(Lang.RU, Lang.of("xx"))
        } finally {
            Locale.setDefault(saved)
        }
    }
}
