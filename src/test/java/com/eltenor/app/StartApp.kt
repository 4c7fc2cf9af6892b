package com.eltenor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.eltenor.app.data.repository.ElteNorRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): opens MainActivity under Robolectric as a user opens the app, prints
 * the texts its first screen shows and saves a screenshot to target/start-screen.png. With
 * -Dstart.onboarded=true it starts after onboarding; -Dstart.pin=NNNN also turns the PIN lock on.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val pin = System.getProperty("start.pin")

    @get:Rule(order = 0)
    val stored = object : TestWatcher() {
        override fun starting(description: Description) {
            if (System.getProperty("start.onboarded") != "true" && pin == null) return
            runBlocking {
                val repo = ElteNorRepository(openSeededDatabase())
                repo.setSetting("onboarding_done", "true")
                if (pin != null) listOf("lock_enabled" to "true", "lock_type" to "pin", "lock_secret" to pin)
                    .forEach { (k, v) -> repo.setSetting(k, v) }
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }

    @Test
    fun start() {
        compose.waitUntil(10_000) { texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).isNotEmpty() }
        compose.waitForIdle()
        val shown = texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== The first screen shows ==")
        shown.forEach { println(it) }
        println("== Screenshot: ${png.absolutePath} ==")
    }
}
