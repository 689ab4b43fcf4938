package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.ManageAccounts
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material.icons.rounded.WorkOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.LearningLanguage
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.components.ChoiceGlyph
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

/**
 * Kept as top-level values so every use passes the same lambda instance instead of building a new
 * one on each composition.
 */
private val nameLabel: @Composable () -> Unit = {
    Text("Tu nombre")
}

/**
 * The String argument is ignored, so every option drawn with this glyph shows the same icon
 * whatever its value. The same holds for the glyphs below.
 */
private val schoolChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.School)
}

private val flagChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.Flag)
}

private val workChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.WorkOutline)
}

private val timerChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.Timer)
}

private val starChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.Star)
}

private val loadingOptionsText: @Composable ColumnScope.() -> Unit = {
    Text("Cargando tus opciones…")
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons, which lay their content out
 * in a row.
 */
private val deleteButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Eliminar")
}

private val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
}

private val deleteProgressTitle: @Composable () -> Unit = {
    Text("¿Eliminar progreso local?")
}

private val deleteProgressMessage: @Composable () -> Unit = {
    Text("Esta acción no se puede deshacer. Exporta un respaldo si quieres recuperarlo después.")
}

/**
 * The 44dp box fixes the slot size and centres the icon. A null contentDescription keeps it out of
 * accessibility announcements, so it is decorative only.
 */
private val personIcon: @Composable () -> Unit = {
    Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
        Icon(Icons.Rounded.Person, contentDescription = null)
    }
}

/**
 * The icon has no description because the text beside it already names the action. The 8dp spacer
 * separates the 18dp icon from that text.
 */
private val accountButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.ManageAccounts, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Cuenta y suscripción")
}

private val exportButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Exportar progreso")
}

private val importButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Importar respaldo")
}

private val progressButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Progreso y liga semanal")
}

private val resetButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Reiniciar progreso")
}

@Preview
@Composable
private fun ProfileScreenPreview() {
    EnglishOpenJobTheme {
        // Fixed 400 by 800 dp bounds give the preview a set canvas size whatever the preview host
        // provides.
        Box(Modifier.size(400.dp, 800.dp)) {
            val sampleCatalog: Catalog = sampleCatalogForProfile()
            val sampleProgress = Progress(
                profile = Profile("Andrea", 1, "job", "tech", 15, "Conseguir trabajo"),
                xp = 320,
                streak = 30,
            )
            // All callbacks are no-ops in the preview.
            ProfileScreenContent(
                LearningUiState(
                    catalog = sampleCatalog,
                    languageManifest = listOf(
                        LearningLanguage("en", "Inglés", "English", "en-US", "PUBLISHED"),
                    ),
                    progress = sampleProgress,
                ),
                5,
                { },
                { },
                { },
                { },
                { },
                { },
                { },
                { },
                { },
                false,
                false,
            )
        }
    }
}
