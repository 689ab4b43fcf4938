package com.caldelia.englishopenjob

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.data.LocalBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's start command (`mvn -B test -Dtest=StartRun`); its name keeps it out of the normal test run. It starts
 * the backend replacement, launches MainActivity under Robolectric, prints the texts of the first screen (the intro)
 * and of the login that follows, and writes each as a PNG under target/ where Robolectric's native graphics draw it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartRun {
    @get:Rule(order = 0) val backend = LocalBackend()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun start() {
        println("Backend replacement at ${backend.server.origin}")
        compose.mainClock.autoAdvance = false
        val scenario = ActivityScenario.launch<MainActivity>(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java))
        compose.mainClock.advanceTimeBy(1800)
        show(scenario, "start-screen")
        compose.mainClock.autoAdvance = true
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Iniciar sesión")).fetchSemanticsNodes().isNotEmpty() }
        show(scenario, "login-screen")
    }

    private fun show(scenario: ActivityScenario<MainActivity>, name: String) {
        println("MainActivity shows ($name):")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        val png = File("target/$name.png")
        runCatching {
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }.onSuccess { println("  picture: ${png.absolutePath}") }.onFailure { println("  no picture here: $it") }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
