/*
 * Keeps ready-made Compose pieces for the suggestions screen: the prompt and hint text for the
 * input field, the success and failure status cards, a header row with the logo and app name, the
 * sign-in button label, and three full-screen previews. Each preview is a pair of lambdas: a
 * Surface filling the screen with the theme background, whose content lambda calls
 * SuggestionsScreen with a no-op callback and a submit callback that always returns true. The
 * first and third previews pass true as the first argument and the second passes false. A wrapper
 * can name a content lambda declared further down because that property is read only when the
 * wrapper runs, after the object has finished initializing.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.branding.EnglishOpenJobLogo

/**
 * Class for hosting composable singletons.
 */
object `ComposableSingletons$SuggestionsScreenKt` {
    // -1123423523: SuggestionsScreen.kt:109
    internal val `lambda$_1123423523`: @Composable () -> Unit = {
        Text(
            text = "¿Qué mejorarías?",
        )
    }

    // 1905667388: SuggestionsScreen.kt:110
    internal val `lambda$1905667388`: @Composable () -> Unit = {
        Text(
            text = "Ej. Más prácticas de entrevistas, nuevas mascotas…",
        )
    }

    // -768077645: SuggestionsScreen.kt:175
    internal val `lambda$_768077645`: @Composable AnimatedVisibilityScope.() -> Unit = {
        StatusCard("Gracias. Tu sugerencia quedó guardada.", false)
    }

    // 1702867690: SuggestionsScreen.kt:185
    internal val `lambda$1702867690`: @Composable AnimatedVisibilityScope.() -> Unit = {
        StatusCard("No se pudo confirmar el envío. Tu texto sigue aquí para reintentar.", true)
    }

    // -1959980978: SuggestionsScreen.kt:201
    internal val `lambda$_1959980978`: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The logo is a fixed 48dp square; the Row's 16dp spacing keeps it apart from the text
            // column, and vertical centering lines it up with the two text lines beside it.
            EnglishOpenJobLogo(Modifier.size(48.dp))
            // Stacks the app name above the subtitle with a 4dp gap, so both lines form one block
            // next to the logo.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The app name uses titleLarge so it stands out as the main line of the header.
                Text(
                    text = "EnglishOpenJob",
                    style = MaterialTheme.typography.titleLarge,
                )
                // The onSurfaceVariant color dims this line against the title; its version and
                // studio text is a fixed literal, so it changes only when this string is edited.
                Text(
                    text = "Versión 1.0.4 · Acme Studio",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }

    // 478853649: SuggestionsScreen.kt:250
    internal val `lambda$478853649`: @Composable RowScope.() -> Unit = {
        Text("Iniciar sesión")
    }

    // 2133040964: SuggestionsScreen.kt:321
    internal val `lambda$2133040964`: @Composable () -> Unit = {
        Surface(
            modifier = Modifier
                .fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = `lambda$_443712929`,
        )
    }

    // -443712929: SuggestionsScreen.kt:322
    internal val `lambda$_443712929`: @Composable () -> Unit = {
        SuggestionsScreen(true, { }, { _, _, _ -> true })
    }

    // 1927544636: SuggestionsScreen.kt:335
    internal val `lambda$1927544636`: @Composable () -> Unit = {
        Surface(
            modifier = Modifier
                .fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = `lambda$_903908735`,
        )
    }

    // -903908735: SuggestionsScreen.kt:336
    internal val `lambda$_903908735`: @Composable () -> Unit = {
        SuggestionsScreen(false, { }, { _, _, _ -> true })
    }

    // -1567681682: SuggestionsScreen.kt:355
    internal val `lambda$_1567681682`: @Composable () -> Unit = {
        Surface(
            modifier = Modifier
                .fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = `lambda$_1139807991`,
        )
    }

    // -1139807991: SuggestionsScreen.kt:356
    internal val `lambda$_1139807991`: @Composable () -> Unit = {
        SuggestionsScreen(true, { }, { _, _, _ -> true })
    }
}
