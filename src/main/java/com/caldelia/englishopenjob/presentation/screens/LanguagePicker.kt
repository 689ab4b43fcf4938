/*
 * Renders a Compose panel that shows which course language is being studied and lets the user
 * switch to another. The ViewModel overload forwards to a callback overload, which derives the
 * selected code, display names and starter flag from LearningUiState and passes plain values to
 * LanguagePickerContent. LanguagePickerContent reads no UI state itself, so the previews call it
 * with fixed data. Picking an option only invokes the callback, and the displayed selection
 * changes only when the caller supplies a new selectedCode.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.components.Choice
import com.caldelia.englishopenjob.presentation.components.Panel
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

import java.util.Locale

/**
 * Fixed options used only by the previews, in the same code-to-"name · native name" shape that
 * LanguagePicker builds from ui.languages.
 */
private val previewOptions = listOf(
    "en" to "Inglés · English",
    "fr" to "Francés · Français",
    "pt" to "Portugués · Português",
)

@Composable
fun LanguagePicker(ui: LearningUiState, vm: LearningViewModel) {
    // Binds selectLanguage as the callback, so a choice made in the picker goes directly to the
    // ViewModel.
    LanguagePicker(ui, vm::selectLanguage)
}

@Composable
fun LanguagePicker(ui: LearningUiState, onSelectLanguage: (String) -> Unit) {
    // Falls back to "en" when no catalog or catalog language is loaded. This one code both
    // highlights the Choice and is used to look up the entry in ui.languages.
    val selectedCode = ui.catalog?.language?.code ?: "en"
    // Null when the code is missing from ui.languages, for example a catalog code of "de" with
    // only en and fr listed. In that case the native name is null and the title uses only the
    // catalog's name.
    val selected = ui.languages.firstOrNull { it.code == selectedCode }
    // For example, code "fr", name "Francés" and nativeName "Français" give the pair "fr" to
    // "Francés · Français".
    val options = ui.languages.map { it.code to "${it.name} · ${it.nativeName}" }
    // The catalog's language name takes priority over the list entry's name, while the native name
    // comes only from the list entry. starter is true only when the catalog stage equals "starter"
    // exactly, so a missing catalog counts as not starter.
    LanguagePickerContent(
        options = options,
        selectedCode = selectedCode,
        currentName = ui.catalog?.language?.name ?: selected?.name,
        currentNative = selected?.nativeName,
        starter = ui.catalog?.language?.stage == "starter",
        onSelectLanguage = onSelectLanguage,
    )
}

@Composable
fun LanguagePickerContent(
    options: List<Pair<String, String>>,
    selectedCode: String,
    currentName: String?,
    currentNative: String?,
    starter: Boolean,
    onSelectLanguage: (String) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Panel {
        // Encabezado: idioma que estudias + insignia de estado.
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(shape = CircleShape, color = cs.secondaryContainer) {
                Text("🌍", Modifier.padding(10.dp), style = MaterialTheme.typography.titleLarge)
            }
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    "TU CURSO ACTUAL",
                    color = cs.secondary,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.2.sp,
                    style = MaterialTheme.typography.labelSmall,
                )
                // When currentName is null, the code is shown upper-cased with Locale.ROOT so the
                // result does not depend on the device locale; for example, "fr" becomes "FR".
                Text(
                    currentName ?: selectedCode.uppercase(Locale.ROOT),
                    fontWeight = FontWeight.ExtraBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleLarge,
                )
                // The native-name line is hidden when it is null, blank or identical to the title,
                // so a language whose name and native name match is not shown twice.
                if (!currentNative.isNullOrBlank() && currentNative != currentName) {
                    Text(
                        currentNative,
                        color = cs.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // starter switches the badge between tertiary and primary container colors and changes
            // its label.
            Surface(
                shape = CircleShape,
                color = if (starter) cs.tertiaryContainer else cs.primaryContainer,
                contentColor = if (starter) cs.onTertiaryContainer else cs.onPrimaryContainer,
            ) {
                Text(
                    if (starter) "🌱 Inicial" else "✓ Activo",
                    Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // Whatever value Choice reports is passed unchanged to onSelectLanguage. The highlighted
        // value here moves only when a new selectedCode arrives from the caller.
        Choice("Idioma que quieres aprender", selectedCode, options) { onSelectLanguage(it) }
        // Half-transparent footer note whose icon and message depend on starter.
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = cs.secondaryContainer.copy(alpha = 0.5f),
            contentColor = cs.onSecondaryContainer,
        ) {
            Row(
                Modifier.padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(if (starter) "🌱" else "💾", style = MaterialTheme.typography.bodyMedium)
                Text(
                    if (starter) "Curso inicial. Iremos añadiendo más contenido."
                    else "Tu progreso se conserva por idioma.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Preview(name = "Picker - Principal", showBackground = true, heightDp = 470)
@Composable
private fun LanguagePickerPreview() {
    EnglishOpenJobTheme {
        Box(Modifier.background(MaterialTheme.colorScheme.background).padding(16.dp)) {
            // Shows the default, non-starter state with English selected.
            LanguagePickerContent(
                options = previewOptions,
                selectedCode = "en",
                currentName = "Inglés",
                currentNative = "English",
                starter = false,
                onSelectLanguage = {},
            )
        }
    }
}

@Preview(name = "Picker - Francés (inicial)", showBackground = true, heightDp = 470)
@Composable
private fun LanguagePickerStarterPreview() {
    EnglishOpenJobTheme {
        Box(Modifier.background(MaterialTheme.colorScheme.background).padding(16.dp)) {
            // Shows the starter badge and starter note with French selected.
            LanguagePickerContent(
                options = previewOptions,
                selectedCode = "fr",
                currentName = "Francés",
                currentNative = "Français",
                starter = true,
                onSelectLanguage = {},
            )
        }
    }
}

@Preview(name = "Picker - Estado real", showBackground = true, heightDp = 470)
@Composable
private fun LanguagePickerFromUiPreview() {
    EnglishOpenJobTheme {
        Box(Modifier.background(MaterialTheme.colorScheme.background).padding(16.dp)) {
            // Passes the same fixed values as LanguagePickerPreview and reads no LearningUiState.
            LanguagePickerContent(
                options = previewOptions,
                selectedCode = "en",
                currentName = "Inglés",
                currentNative = "English",
                starter = false,
                onSelectLanguage = {},
            )
        }
    }
}
