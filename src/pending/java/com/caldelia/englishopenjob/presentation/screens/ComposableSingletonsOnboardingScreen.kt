/*
 * Holds composable lambdas as fields of one object, so each caller gets the same shared instance.
 * The fields are two Spanish text labels, five choice icons, a back label for row-scoped content,
 * and a fixed-size rendering of OnboardingScreen. No field depends on another, and none needs a
 * call order.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material.icons.rounded.WorkOutline
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.presentation.components.ChoiceGlyph

@Suppress("ClassName", "FunctionName", "ktlint")
object ComposableSingletonsOnboardingScreen {

    internal val lambda1991680913: @Composable (() -> kotlin.Unit) = { Text(text = "Tu nombre") }

    internal val lambda309701782: @Composable (() -> kotlin.Unit) = { Text(text = "Alias público (opcional)") }

    /**
     * Each String-taking lambda below ignores its argument and always draws the same icon through
     * ChoiceGlyph, so the icon depends only on which field a caller picks.
     */
    internal val lambda762779779: @Composable (String) -> kotlin.Unit =
        { ChoiceGlyph(Icons.Rounded.School) }

    internal val lambda175317508: @Composable (String) -> kotlin.Unit =
        { ChoiceGlyph(Icons.Rounded.Flag) }

    internal val lambda852059629: @Composable (String) -> kotlin.Unit =
        { ChoiceGlyph(Icons.Rounded.WorkOutline) }

    internal val lambda470593566: @Composable (String) -> kotlin.Unit =
        { ChoiceGlyph(Icons.Rounded.Timer) }

    internal val lambda690884533: @Composable (String) -> kotlin.Unit =
        { ChoiceGlyph(Icons.Rounded.Star) }

    /**
     * The RowScope receiver lets this label be passed wherever row-scoped content is expected.
     */
    internal val lambda293586393: @Composable RowScope.() -> kotlin.Unit =
        {
            Text(text = "← Atrás")
        }

    /**
     * Draws OnboardingScreen in a 400 by 800 dp box anchored top-left. It uses previewCatalog
     * data, a no-op onComplete and a default name, so the screen appears at a fixed size with
     * sample data and does nothing on completion.
     */
    internal val lambda2090595232: @Composable (() -> Unit) =
        {
            Box(
                modifier = Modifier.size(width = 400.dp, height = 800.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                OnboardingScreen(
                    catalog = previewCatalog(),
                    onComplete = {},
                    defaultDisplayName = "Andrea",
                )
            }
        }
}
