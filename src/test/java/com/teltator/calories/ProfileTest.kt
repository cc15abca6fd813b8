/*
 * Drives the profile tab through the AppTest helpers and checks both the screens and what
 * MealStore saved after each edit. profile opens the tab and optionally a page through row, which
 * scrolls to a text and fires its click action; edit opens a row's dialog, replaces its text and
 * saves; started reads the next intent the activity launched. Several tests close the scenario and
 * launch again with another profile or other stored data to see the screens built from it.
 */
package com.teltator.calories

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProfileTest : AppTest() {

    // Opens the profile tab, or a page of it, scrolled to where the row is.
    private fun profile(page: String? = null, strings: L = l) {
        tap(strings.profile)
        page?.let { row(it) }
    }
    // Scrolled into the list, a row may sit under the tab bar: it is clicked by its action.
    private fun row(text: String) {
        // onNode needs exactly one scrollable node on screen, or it fails.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }
    private fun edit(row: String, text: String) {
        tap(row)
        // Replacement clears the field first, unlike performTextInput, which appends.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        tap(l.save)
    }
    private fun started(): Intent? {
        var intent: Intent? = null
        // Robolectric removes the intent it returns, so each call yields the next launch, or null
        // when there is none.
        scenario!!.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    @Test
    fun statsAndName() {
        // Four meals on three distinct days, two of those days consecutive and ending today; the
        // tab is expected to show 4, 3 and 2.
        launch(Profile(onboarded = true, lang = "en", name = "  zoe"),
            listOf(meal("a", daysAgo(0), 1), meal("b", daysAgo(0) + 1, 1), meal("c", daysAgo(1), 1), meal("d", daysAgo(5), 1)))
        profile()
        // The name is shown untrimmed, while its initial skips the spaces and is upper-cased.
        shows("  zoe")
        shows("Z")
        shows("4")
        shows("3")
        shows("2")
    }

    @Test
    fun giftCodes() {
        launch()
        profile()
        tap(l.prof.giftEnter)
        // This code is refused and nothing is stored.
        compose.onNode(hasSetTextAction()).performTextReplacement("sht-4kd7-93")
        tap(l.onb.giftApply)
        shows(l.onb.giftWrong)
        assertEquals("", store.loadProfile().giftCode)
        scenario!!.close()
        // With a partner and no end time the gift shows as lasting forever.
        launch(Profile(onboarded = true, lang = "en", giftCode = "ABC-1234-XY", giftPartner = "ABC"))
        profile()
        shows(l.giftActive("ABC"))
        shows(l.giftForever)
        shows("ABC-1234-XY")
        scenario!!.close()
        // Only the day is set here, so the end time keeps the current time of day; the row shows
        // it formatted as a date.
        val until = Calendar.getInstance().apply { set(2031, Calendar.MARCH, 5) }.timeInMillis
        launch(Profile(onboarded = true, lang = "en", giftCode = "ABC-1234-XY", giftPartner = "ABC", giftUntil = until))
        profile()
        shows(l.giftUntil("March 5, 2031"))
    }

    @Test
    fun languageRetextsTheApp() {
        launch()
        profile(l.language)
        // Every Lang entry is listed with flag and native name; matching inside the dialog keeps
        // the profile row's own text out.
        Lang.entries.forEach { compose.onNode(hasText("${it.flag} ${it.native}") and hasAnyAncestor(isDialog())).assertIsDisplayed() }
        tap("${Lang.DE.flag} ${Lang.DE.native}")
        assertEquals("de", store.loadProfile().lang)
        // The open screen changes to German text right away, without a relaunch.
        shows(De.prof.personal)
        tap(De.diary)
        shows(monthYear(System.currentTimeMillis(), Lang.DE))
    }

    @Test
    fun personalData() {
        launch()
        profile(l.prof.personal)
        // Name is trimmed and cut to 24 characters: "Maria Magdalena Alexandr" is exactly 24.
        edit(l.prof.nameField, "   Maria Magdalena Alexandrovna  ")
        assertEquals("Maria Magdalena Alexandr", store.loadProfile().name)
        // A comma is read as the decimal point; 301 is refused, so 72.5 stays.
        edit(l.prof.currentWeight, "72,5")
        edit(l.prof.currentWeight, "301")
        assertEquals(72.5, store.loadProfile().weightKg, 0.0)
        // Heights of 99 and 251 are refused, while 181 is kept.
        edit(l.prof.heightRow, "99")
        edit(l.prof.heightRow, "251")
        edit(l.prof.heightRow, "181")
        assertEquals(181, store.loadProfile().heightCm)
        tap(l.prof.birthDate)
        compose.onNode(hasSetTextAction()).performTextReplacement("1990")
        // List index 2 is stored as birthMonth 3: months are kept one-based.
        tap(l.onb.months[2])
        tap(l.save)
        val p = store.loadProfile()
        assertEquals(1990 to 3, p.birthYear to p.birthMonth)
        shows(l.ageIs(p.age()))
        tap(l.prof.genderField)
        tap(l.sexes[1])
        assertEquals(1, store.loadProfile().sex)
    }

    @Test
    fun preferencesAndAppearance() {
        launch()
        profile(l.prof.prefs)
        tap(l.dietLabel); tap(l.onb.diets[2])
        tap(l.motiveLabel); tap(l.onb.motives[0])
        tap(l.obstacleLabel); tap(l.onb.obstacles[4])
        // Each choice stores its list index.
        assertEquals(listOf(2, 0, 4), store.loadProfile().let { listOf(it.diet, it.motive, it.obstacle) })
        // The header node is looked up once and checked again after each appearance change.
        val header = compose.onNodeWithText(l.prof.appearance)
        tap(l.prof.appearances[2])
        assertEquals(2, store.loadProfile().appearance)
        assertTrue(hasColor(header, DarkPalette.paper))
        tap(l.prof.appearances[1])
        assertTrue(hasColor(header, LightPalette.paper))
    }

    @Test
    fun goalAndWeight() {
        launch(Profile(onboarded = true, lang = "en", weightKg = 70.0, desiredKg = 65.0, paceKgWeek = 0.5))
        profile(l.prof.weightGoal)
        // The first plus raises the current weight by 0.1 kg, 70.0 to 70.1.
        compose.onAllNodesWithContentDescription(l.more)[0].performClick()
        assertEquals(70.1, store.loadProfile().weightKg, 1e-9)
        tap(l.prof.logWeight)
        compose.onAllNodesWithContentDescription(l.less)[0].performClick()
        // Logging twice on the same day keeps a single entry with the later value: 70.1 then 70.0
        // leaves just 70.0.
        tap(l.prof.logWeight)
        assertEquals(listOf(70.0), store.loadWeights().map { it.kg })
        assertEquals(startOfDay(System.currentTimeMillis()), startOfDay(store.loadWeights().single().at))
        // The second minus lowers the desired weight 65.0 to 64.9, and the third plus raises the
        // pace 0.5 to 0.6.
        compose.onAllNodesWithContentDescription(l.less)[1].performClick()
        compose.onAllNodesWithContentDescription(l.more)[2].performClick()
        val p = store.loadProfile()
        assertEquals(64.9 to 0.6, p.desiredKg to p.paceKgWeek)
        shows(l.onb.paceReachPrefix + l.period(p.weeksToGoal()) + l.onb.paceReachSuffix)
        // The recalc row is labelled with the suggested kcal, and tapping it stores the suggested
        // goals.
        tap(l.prof.recalc(p.suggestedGoals().kcal))
        assertEquals(p.suggestedGoals(), store.loadGoals())
    }

    @Test
    fun weightHistory() {
        launch()
        profile(l.prof.history)
        shows(l.prof.historyEmpty)
        scenario!!.close()
        // Saved out of order on purpose: one, nine and four days ago.
        store.saveWeights(listOf(WeighIn(daysAgo(1), 71.0), WeighIn(daysAgo(9), 72.5), WeighIn(daysAgo(4), 71.5)))
        launch(Profile(onboarded = true, lang = "en", desiredKg = 68.0))
        profile(l.prof.history)
        compose.onAllNodesWithText(l.kgOf(71.0))[0].assertIsDisplayed()
        // Change runs from the oldest weigh-in to the newest: 72.5 to 71.0 is shown as −1.5 with a
        // minus sign in the accent color; left to goal is 71.0 − 68.0 = 3.0.
        val change = compose.onNodeWithText(l.prof.changeSince("−" + l.kgOf(1.5), dayMonth(daysAgo(9), Lang.EN)))
        assertTrue(hasColor(change, LightPalette.accent))
        shows(l.prof.leftToGoal(l.kgOf(3.0)))
        // Rows are expected newest first from the top, whatever the saved order.
        val rows = listOf(1, 4, 9).map { compose.onNodeWithText(dayMonth(daysAgo(it), Lang.EN)).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(rows.sorted(), rows)
        scenario!!.close()
        store.saveWeights(listOf(WeighIn(daysAgo(1), 73.0), WeighIn(daysAgo(9), 72.5)))
        launch(Profile(onboarded = true, lang = "en"))
        profile(l.prof.history)
        // A gain, 72.5 to 73.0, is shown as +0.5 in the amber color.
        assertTrue(hasColor(compose.onNodeWithText("+" + l.kgOf(0.5), substring = true), LightPalette.carbsAmber))
    }

    @Test
    fun ringsAndLegalPages() {
        launch(Profile(onboarded = true, lang = "es"))
        profile(Es.prof.rings, Es)
        shows(Es.prof.ringsSub)
        (0..3).forEach { shows(Es.prof.ringNames[it]); shows(Es.prof.ringTexts[it]) }
        pressBack()
        row(Es.prof.terms)
        // Checks the first section heading of the terms and the title and last section of the
        // privacy page.
        shows(termsDoc(Es).sections.first().first)
        pressBack()
        row(Es.prof.privacy)
        shows(privacyDoc(Es).title)
        shows(privacyDoc(Es).sections.last().first)
    }

    @Test
    fun supportAndExport() {
        launch(Profile(onboarded = true, lang = "de"))
        profile(De.prof.export, De)
        // Export with no meals shows a toast instead of launching anything.
        assertEquals(De.prof.exportEmpty, ShadowToast.getTextOfLatestToast())
        scenario!!.close()
        launch(Profile(onboarded = true, lang = "de"), listOf(meal("Suppe \"rot\"", daysAgo(0), 300, 12.5), meal("Brot", daysAgo(2), 200)))
        profile(strings = De)
        row(De.prof.support)
        val mail = started()!!
        // Support opens a SENDTO mail intent with its subject and the support address as a mailto
        // URI.
        assertEquals(Intent.ACTION_SENDTO to De.prof.supportSubject, mail.action to mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("mailto:$SupportMail", mail.dataString)
        row(De.prof.feature)
        assertEquals(De.prof.featureSubject, started()!!.getStringExtra(Intent.EXTRA_SUBJECT))
        // With activity checking on, Robolectric finds no app for the mail intent, so the app
        // shows the no-mail toast; checking is turned off again afterwards.
        shadowOf(context as android.app.Application).checkActivities(true)
        row(De.prof.support)
        assertEquals(De.prof.noMail, ShadowToast.getTextOfLatestToast())
        shadowOf(context as android.app.Application).checkActivities(false)
        row(De.prof.export)
        // Export goes through a chooser wrapping a send intent whose stream is a content URI from
        // the app's FileProvider authority.
        val chooser = started()!!
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(Intent.ACTION_CHOOSER to "com.teltator.calories.fileprovider", chooser.action to uri.authority)
        val lines = File(context.cacheDir, "export/calories.csv").readText().lines()
        // The CSV starts with a byte order mark and uses ";" between columns.
        assertEquals("\uFEFF" + De.prof.exportColumns.joinToString(";"), lines[0])
        // Rows run oldest first, so Brot from two days ago comes before the soup; every field is
        // quoted.
        assertTrue(lines[1].startsWith("\"") && lines[1].contains("\"Brot\";\"200\";\"200\";\"10\";\"5\";\"20\";\"6\""))
        // Inner quotes are doubled and decimals use a comma, as in 12,5.
        assertTrue(lines[2].contains("\"Suppe \"\"rot\"\"\";\"200\";\"300\";\"12,5\""))
        // Header, two rows and the empty string after the final line break make four.
        assertEquals(4, lines.size)
    }

    @Test
    fun eraseAsksAndKeepsTheDeviceId() {
        val path = store.savePhoto(1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val id = store.deviceId
        store.saveWeights(listOf(WeighIn(daysAgo(1), 70.0)))
        launch(meals = listOf(meal("Soup", daysAgo(0), 300).copy(id = 1, photo = path)), goals = Goals(kcal = 1500))
        profile(l.eraseData)
        // Cancel leaves the data as it was.
        tap(l.cancel)
        assertEquals(1, store.load().size)
        row(l.eraseData)
        tap(l.eraseConfirm)
        // After erasing, the app starts over at the language step; meals, weights, goals, profile
        // and photo go, while deviceId stays.
        shows(l.onb.langTitle)
        assertEquals(listOf(emptyList<Any>(), emptyList()), listOf(store.load(), store.loadWeights()))
        assertEquals(Goals() to Profile(), store.loadGoals() to store.loadProfile())
        assertFalse(File(path).exists())
        assertEquals(id, MealStore(context).deviceId)
    }
}
