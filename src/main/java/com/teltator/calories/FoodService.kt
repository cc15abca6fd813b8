package com.teltator.calories

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * The app's client for the two services that count a meal. The recognition service gets the stored
 * JPEG and the interface language and answers with a description of the dish; the calculation
 * service gets that description, with the user's answer to its question if there is one, and
 * answers with the dish's figures. Nothing else is sent. Calls block: make them off the main thread.
 */
class FoodService(private val base: String) {

    /** Describes the photo's dish, then counts it. */
    fun analyze(photo: String, lang: Lang): Nutrition {
        val description = post("recognize?lang=${lang.code}", "image/jpeg", File(photo).readBytes()).getString("description")
        return count(description, "", lang)
    }

    /** Counts a described dish; choice is the picked option or typed answer, "" for none. */
    fun count(description: String, choice: String, lang: Lang): Nutrition {
        val form = listOf("description" to description, "choice" to choice, "lang" to lang.code)
            .joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }
        val o = post("calculate", "application/x-www-form-urlencoded", form.toByteArray())
        return Nutrition(
            o.getString("dish"), o.optInt("weight_g"), o.optInt("kcal"), o.optDouble("protein_g", 0.0),
            o.optDouble("fat_g", 0.0), o.optDouble("carbs_g", 0.0), o.optString("note"), o.optInt("health_score"),
            o.optString("details"), o.optJSONArray("parts").strings(), o.optString("question"),
            o.optJSONArray("options").strings(), choice,
        )
    }

    // An error answer's "error" text, or its status, becomes the exception's message.
    private fun post(path: String, type: String, body: ByteArray): JSONObject {
        val c = URL(base.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        try {
            c.requestMethod = "POST"
            c.doOutput = true
            c.connectTimeout = 10_000
            c.readTimeout = 60_000
            c.setRequestProperty("Content-Type", type)
            c.outputStream.use { it.write(body) }
            val ok = c.responseCode in 200..299
            val text = (if (ok) c.inputStream else c.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
            val o = runCatching { JSONObject(text) }.getOrNull()
            if (!ok || o == null) throw IOException(o?.optString("error")?.ifBlank { null } ?: "HTTP ${c.responseCode}")
            return o
        } finally {
            c.disconnect()
        }
    }
}
