package com.teltator.calories

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import java.util.Calendar
import kotlin.math.abs
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Runs the app as it starts: the store seeded first, then MainActivity launched. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h1600dp")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    val context: Context = ApplicationProvider.getApplicationContext()
    val store = MealStore(context)
    var scenario: ActivityScenario<MainActivity>? = null
    val l = En

    /** Starts the stand-in services (stubs/) on a free port and points the app at them. */
    fun startServices(): HttpServer {
        // javac builds the stand-in after Kotlin, so it is found by name.
        val server = Class.forName("stubs.FoodServices").getMethod("start", Int::class.java).invoke(null, 0) as HttpServer
        MainActivity.serviceUrl = "http://localhost:${server.address.port}/"
        return server
    }

    fun launch(profile: Profile? = Profile(onboarded = true, lang = "en"), meals: List<Meal> = emptyList(), goals: Goals = Goals()) {
        profile?.let(store::saveProfile)
        store.save(meals)
        store.saveGoals(goals)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
    }

    /** A meal of kcal at the given time; its id is the time. */
    fun meal(dish: String, at: Long, kcal: Int, protein: Double = 10.0) = Meal(at, dish, 200, kcal, protein, 5.0, 20.0, "", 6, null, at)

    /** Noon of the day n days before today. */
    fun daysAgo(n: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -n); set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0)
    }.timeInMillis

    /** What the activity's window shows now. */
    fun screenshot(): Bitmap {
        lateinit var bitmap: Bitmap
        compose.waitForIdle()
        scenario!!.onActivity {
            val view = it.window.decorView
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
        }
        return bitmap
    }

    /** Whether the node shows a pixel of about this colour. */
    fun hasColor(node: SemanticsNodeInteraction, color: Color): Boolean {
        val box = node.fetchSemanticsNode().boundsInWindow
        val screen = screenshot()
        return (box.left.toInt() until box.right.toInt()).any { x ->
            (box.top.toInt() until box.bottom.toInt()).any { y ->
                val p = Color(screen.getPixel(x, y))
                abs(p.red - color.red) + abs(p.green - color.green) + abs(p.blue - color.blue) < 0.05f
            }
        }
    }

    fun pressBack() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /** Waits for the text to come, as an answer from the services does, then checks it is shown. */
    fun shows(text: String) {
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).assertIsDisplayed()
    }

    @After
    fun close() {
        scenario?.close()
        MainActivity.serviceUrl = null
    }
}
