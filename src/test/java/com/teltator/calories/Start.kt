package com.teltator.calories

import android.graphics.Bitmap
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * The start command (see README): launches MainActivity under Robolectric, the stand-in services
 * running, and writes what the first screen shows to target/start-screen.png and .txt.
 */
@Config(qualifiers = "w320dp-h640dp")
class Start : AppTest() {
    @Test
    fun start() {
        val server = startServices()
        try {
            launch(profile = null)
            File("target/start-screen.png").outputStream().use { screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
            File("target/start-screen.txt").writeText(compose.onRoot().printToString(Int.MAX_VALUE))
        } finally {
            server.stop(0)
        }
    }
}
