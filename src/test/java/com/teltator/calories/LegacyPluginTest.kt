/*
 * Drives LegacyPlugin through a Robolectric-built Capacitor BridgeActivity, posting the JSON a web
 * page would send and parsing the reply the bridge evaluates back into the web view. Each test
 * writes data straight through MealStore, calls a plugin method by name with call, and compares
 * the answer with the "meals" SharedPreferences or the saved photo file. The test and the plugin
 * read and write the same stored data, so what seed writes is what take must return.
 */
package com.teltator.calories

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.getcapacitor.Bridge
import com.getcapacitor.BridgeActivity
import com.getcapacitor.MessageHandler
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** LegacyPlugin run in its host: Capacitor's bridge, played from the JavaScript side. */
@RunWith(RobolectricTestRunner::class)
class LegacyPluginTest {
    class Host : BridgeActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The plugin has to be registered before super.onCreate, which builds the bridge from
            // the plugins registered so far.
            registerPlugin(LegacyPlugin::class.java)
            super.onCreate(savedInstanceState)
        }
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = MealStore(context)
    private lateinit var bridge: Bridge

    @Before
    fun start() {
        // Gives Robolectric a WebView package with a version before the activity and its bridge
        // are built.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120" })
        bridge = Robolectric.buildActivity(Host::class.java).setup().get().bridge
    }

    // Posts what native-bridge.js sends, and reads what the bridge hands back to the web view.
    private fun call(method: String, options: String = "{}"): JSONObject {
        val handler = shadowOf(bridge.webView).getJavascriptInterface("androidBridge") as MessageHandler
        // The callbackId reuses the method name so the reply can be tied to the call; options is
        // spliced in raw, so it must already be valid JSON.
        handler.postMessage("""{"callbackId":"$method","pluginId":"Legacy","methodName":"$method","options":$options}""")
        val done = CountDownLatch(1)
        // The posted call runs on the bridge's task thread, so a countdown queued behind it only
        // fires once the call has been handled; the wait gives up after five seconds.
        bridge.execute { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
        // The reply is evaluated in the web view from the main looper, so that looper is drained
        // before the last script is read.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(bridge.webView).lastEvaluatedJavascript
        // The evaluated script wraps the result in a fromNative call; the text between the first
        // "fromNative(" and the last ")" is the JSON with success, data or error.
        return JSONObject(js.substringAfter("fromNative(").substringBeforeLast(")"))
    }

    private fun seed(): String {
        store.save(listOf(Meal(7, "Soup", 300, 200, 5.0, 5.0, 20.0, "", 6, null, 1)))
        store.saveGoals(Goals(kcal = 1800))
        store.saveProfile(Profile(name = "Ann"))
        store.saveWeights(listOf(WeighIn(1, 70.0)))
        return store.deviceId
    }

    @Test
    fun takeHandsOnTheStoredData() {
        val device = seed()
        val data = call("take").getJSONObject("data")
        val prefs = context.getSharedPreferences("meals", Context.MODE_PRIVATE)
        // Each of the four entries comes back as the exact stored string, not re-serialized.
        listOf("log", "goals", "profile", "weights").forEach { assertEquals(prefs.getString(it, null), data.getString(it)) }
        assertEquals(device, data.getString("device"))
    }

    @Test
    fun photoByMealId() {
        val path = store.savePhoto(7, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val base64 = call("photo", """{"id":"7"}""").getJSONObject("data").getString("base64")
        assertArrayEquals(File(path).readBytes(), Base64.decode(base64, Base64.NO_WRAP))
        // A well-formed id with no saved photo still succeeds, with no base64 in the data.
        assertFalse(call("photo", """{"id":"8"}""").getJSONObject("data").has("base64"))
        // A path-like id and a missing id both fail the call with the same "bad id" message.
        for (options in listOf("""{"id":"../x"}""", "{}")) {
            val answer = call("photo", options)
            assertEquals(false to "bad id", answer.getBoolean("success") to answer.getJSONObject("error").getString("message"))
        }
    }

    @Test
    fun doneEndsTheHandOverAndKeepsTheData() {
        seed()
        call("done")
        // After done, take answers with an empty data object, while the stored meal is still
        // there.
        assertEquals(0, call("take").getJSONObject("data").length())
        assertEquals(1, store.load().size)
    }
}
