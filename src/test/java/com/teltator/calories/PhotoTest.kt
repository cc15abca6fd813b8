/*
 * Exercises adding meals from a photo: a gallery pick or camera shot is fed back as an activity
 * result, the app sends the image to the services started by startServices, and the screen and
 * MealStore show the meal that comes back. Robolectric plays the other side, registering JPEG
 * bytes with the content resolver and answering the picker intent the app started. Further tests
 * cover a refused connection retried after the services restart on the same port, recounting a
 * meal by answering its question, and deleting a meal together with its photo file.
 */
package com.teltator.calories

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PhotoTest : AppTest() {
    /**
     * The fill color is the only thing that differs between the pictures the tests send.
     */
    private fun photo(color: Int) = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    // The picker's answer, handed back as Robolectric plays activity results.
    private fun answer(data: Intent) = scenario!!.onActivity {
        val shadow = shadowOf(it)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }

    private fun fromGallery(color: Int) {
        val uri = Uri.parse("content://gallery/${color}.jpg")
        // The registered JPEG is what the app reads when it opens the content URI.
        val jpeg = ByteArrayOutputStream().also { photo(color).compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(jpeg))
        compose.onNodeWithContentDescription(l.addFood).performClick()
        compose.onNodeWithText(l.fromGallery).performClick()
        // A gallery result carries the picture as a URI in the intent's data.
        answer(Intent().setData(uri))
    }

    @Test
    fun galleryPhotoBecomesAMeal() {
        // The services must be running before launch so the first analysis can reach them.
        startServices()
        launch()
        fromGallery(0xFFB0302A.toInt())
        shows("Borscht")
        compose.onNodeWithText(l.kcalOf(375)).assertIsDisplayed()
        compose.onNodeWithText(l.portionApprox(500)).assertIsDisplayed()
        compose.onNodeWithText("With sour cream?").assertIsDisplayed()
        val meal = store.load().single()
        assertTrue(File(meal.photo!!).isFile)
        // The photo file is named after the meal's id.
        assertEquals("${meal.id}.jpg", File(meal.photo!!).name)
        compose.onNodeWithContentDescription(l.back).performClick()
        compose.onNodeWithText("Borscht").assertIsDisplayed()
    }

    @Test
    fun cameraShotBecomesAMeal() {
        startServices()
        launch()
        compose.onNodeWithContentDescription(l.addFood).performClick()
        compose.onNodeWithText(l.takeShot).performClick()
        // A camera result carries the bitmap itself in the "data" extra instead of a URI.
        answer(Intent().putExtra("data", photo(0xFF4CAF50.toInt())))
        shows("Salad")
        compose.onNodeWithText(l.kcalOf(150)).assertIsDisplayed()
        pressBack()
        compose.onNodeWithText("Salad").assertIsDisplayed()
    }

    @Test
    fun failedAnalysisShowsWhyAndRetries() {
        // The services are started only to get a port and stopped at once, so the first request is
        // refused.
        val port = startServices().also { it.stop(0) }.address.port
        launch()
        fromGallery(0xFFB0302A.toInt())
        shows(l.failedTitle)
        compose.onNodeWithText("Connection refused", substring = true).assertIsDisplayed()
        // Restarted through reflection on the same port, so retry reaches the address the app
        // already uses.
        Class.forName("stubs.FoodServices").getMethod("start", Int::class.java).invoke(null, port)
        compose.onNodeWithText(l.retry).performClick()
        shows("Borscht")
        // A photo with nothing on it is refused with the service's reason.
        pressBack()
        fromGallery(0xFFFFFFFF.toInt())
        shows("no food in the photo")
        // Only the retried Borscht was stored; the refused picture adds no meal.
        assertEquals(1, store.load().size)
    }

    @Test
    fun answersRecountTheMeal() {
        startServices()
        val borscht = Meal(1, "Borscht", 500, 375, 12.5, 22.5, 30.0, "", 7, null, System.currentTimeMillis(), "borscht 500 g",
            question = "With sour cream?", options = listOf("With sour cream", "No sour cream"))
        launch(meals = listOf(borscht))
        compose.onNodeWithText("Borscht").performClick()
        compose.onNodeWithText("No sour cream").performClick()
        shows(l.kcalOf(250))
        compose.onNodeWithText(l.countedAs("No sour cream")).assertIsDisplayed()
        compose.onNodeWithText(l.otherOption).performClick()
        compose.onNodeWithContentDescription(l.recount).assertIsNotEnabled()
        // Text is appended, so the field ends up as spaces around "salad"; blank input keeps
        // recount disabled and the answer is trimmed before use.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithContentDescription(l.recount).assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput(" salad ")
        compose.onNodeWithContentDescription(l.recount).performClick()
        shows(l.countedAs("salad"))
        compose.onNodeWithText(l.kcalOf(150)).assertIsDisplayed()
        // The stored meal keeps id, grams, time and question, replacing only dish, nutrients,
        // score and choice.
        assertEquals(listOf(borscht.copy(dish = "Salad", kcal = 150, proteinG = 7.5, fatG = 5.0, carbsG = 20.0, healthScore = 9, choice = "salad")), store.load())
    }

    @Test
    fun deleteRemovesTheMealAndItsPhoto() {
        val path = store.savePhoto(5, photo(0xFF4CAF50.toInt()))
        launch(meals = listOf(meal("Salad", System.currentTimeMillis(), 150).copy(id = 5, photo = path)))
        compose.onNodeWithText("Salad").performClick()
        compose.onNodeWithContentDescription(l.delete).performClick()
        compose.onNodeWithText(l.recentlyEaten).assertIsDisplayed()
        compose.onNodeWithText("Salad").assertDoesNotExist()
        assertEquals(emptyList<Meal>(), store.load())
        // Deleting from the meal's screen also removes its photo file.
        assertFalse(File(path).exists())
    }
}
