/*
 * Checks MealStore against the "meals" SharedPreferences file it writes: values saved through its
 * setters load back equal, corrupt or absent entries fall back to defaults, and erase removes
 * meals and photo files while keeping deviceId. Some tests write raw strings into the preferences
 * to reach parsing paths the typed API never produces.
 */
package com.teltator.calories

import android.content.Context
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MealStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = MealStore(context)
    private val prefs = context.getSharedPreferences("meals", Context.MODE_PRIVATE)

    @Test
    fun roundTripsEverythingItStores() {
        // Non-Latin text and every trailing field, from details through the chosen answer, must
        // survive the round trip.
        val meal = Meal(7, "Борщ", 300, 250, 10.5, 8.0, 30.0, "note", 7, null, 1_700_000_000_000,
            "details", listOf("beet", "meat"), "Сметана?", listOf("да", "нет"), "да")
        store.save(listOf(meal))
        store.saveGoals(Goals(kcal = 1800, sodiumMg = 2000))
        val profile = Profile(name = "Ann", sex = 2, weightKg = 72.5, lang = "de", reminders = listOf(1, 4), onboarded = true)
        store.saveProfile(profile)
        // Weigh-ins come back in the order saved, not sorted by time.
        store.saveWeights(listOf(WeighIn(5, 70.0), WeighIn(3, 71.5)))
        assertEquals(listOf(meal), store.load())
        assertEquals(Goals(kcal = 1800, sodiumMg = 2000), store.loadGoals())
        assertEquals(profile, store.loadProfile())
        assertEquals(listOf(WeighIn(5, 70.0), WeighIn(3, 71.5)), store.loadWeights())
    }

    @Test
    fun fallsBackOnBrokenOrMissingData() {
        assertEquals(emptyList<Meal>(), store.load())
        assertEquals(Goals(), store.loadGoals())
        assertEquals(Profile(), store.loadProfile())
        // Each key holds text that is not JSON of the expected shape; every load must return its
        // default instead of throwing, and commit makes the writes visible at once.
        prefs.edit().putString("log", "{oops").putString("goals", "[").putString("profile", "nope")
            .putString("weights", "x").commit()
        assertEquals(emptyList<Meal>(), store.load())
        assertEquals(Goals(), store.loadGoals())
        assertEquals(Profile(), store.loadProfile())
        assertEquals(emptyList<WeighIn>(), store.loadWeights())
        // Partial objects keep the defaults of what they lack; the old "male" flag becomes sex 1.
        prefs.edit().putString("log", """[{"id":3,"dish":"x"}, 5]""").putString("goals", """{"kcal":1500}""")
            .putString("profile", """{"male":true,"name":"Bo"}""").commit()
        // The bare 5 in the log array is dropped, and the object missing most fields loads with
        // zero, empty and null values.
        assertEquals(Meal(3, "x", 0, 0, 0.0, 0.0, 0.0, "", 0, null, 0), store.load().single())
        assertEquals(Goals(kcal = 1500), store.loadGoals())
        assertEquals(Profile(name = "Bo", sex = 1), store.loadProfile())
        // An explicit sex wins over the male flag.
        prefs.edit().putString("profile", """{"male":true,"sex":0}""").commit()
        assertEquals(0, store.loadProfile().sex)
    }

    @Test
    fun eraseKeepsTheDeviceId() {
        val id = store.deviceId
        val path = store.savePhoto(1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        assertTrue(File(path).isFile)
        store.save(listOf(Meal(1, "x", 1, 1, 1.0, 1.0, 1.0, "", 1, path, 1)))
        store.erase()
        assertFalse(File(path).exists())
        assertEquals(emptyList<Meal>(), store.load())
        // A fresh MealStore reads the id back from storage, so this proves erase left it in place.
        assertEquals(id, MealStore(context).deviceId)
    }
}
