/*
 * Keeps one appearance state per application context, backed by a private preferences file, and
 * shows pickers for it. rememberAppearance starts that state's preference listener while it is in
 * composition and stops it on dispose. AppearancePicker routes the caldelia choice and the mascot
 * mode into that state and hands every other theme code to onChange. effectiveAppearanceMode turns
 * the stored mode code into a concrete mode, falling back on the system setting and the learning
 * theme.
 */
package com.caldelia.englishopenjob.presentation.theme

import android.content.Context

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Pets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.domain.model.LearningTheme
import com.caldelia.englishopenjob.presentation.components.AppearanceChoices
import com.caldelia.englishopenjob.presentation.components.ChoiceGlyph
import com.caldelia.englishopenjob.presentation.components.Choice

@Composable
fun rememberAppearance(): AppearanceState {
    // Keying remember on the application context reuses one state across recompositions; a new
    // state is built only if that context changes.
    val context = LocalContext.current.applicationContext
    val state = remember(context) {
        AppearanceState(context.getSharedPreferences("caldelia_appearance", Context.MODE_PRIVATE))
    }
    // Between start and stop, writes to the same preferences file made elsewhere also reach this
    // state, so the picker shows them.
    DisposableEffect(state) {
        state.start()
        onDispose { state.stop() }
    }
    return state
}

@Composable
fun AppearancePicker(selection: String, enabled: Boolean = true, onChange: (String) -> Unit) {
    val appearance = rememberAppearance()
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // While caldelia is on, it shows as selected whatever selection holds, but selection still
        // drives the fallback mode.
        AppearanceChoices(if (appearance.caldeLia) "caldelia" else selection, effectiveAppearanceMode(appearance.mode, LearningTheme.fromCode(selection)), {
            // Any code other than "caldelia" switches caldelia off.
            appearance.select(it == "caldelia")
            // Picking caldelia never calls onChange, so the learning theme keeps its previous
            // value.
            if (it != "caldelia") onChange(it)
        }, appearance::selectMode, includeBranding = true, enabled = enabled)
        Choice(
            label = "Modo de la mascota",
            selected = appearance.mascotMode,
            options = listOf("classic" to "Clásico", "dynamic" to "Dinámico"),
            icon = { mode -> ChoiceGlyph(if (mode == "dynamic") Icons.Rounded.AutoAwesome else Icons.Rounded.Pets) },
            enabled = enabled,
            onSelect = appearance::selectMascotMode
        )
    }
}

@Composable
fun effectiveAppearanceMode(code: String, theme: LearningTheme): AppearanceMode {
    // Unknown codes count as "system". For example, "custom_dark" gives CUSTOM_DARK, while an
    // unknown code in a light system theme gives DARK only when the theme is NIGHT.
    val followsSystem = code == "system" || AppearanceMode.entries.none { it.code == code }
    val systemDark = isSystemInDarkTheme()
    val fallback = if (systemDark || theme == LearningTheme.NIGHT) AppearanceMode.DARK else AppearanceMode.LIGHT
    return if (followsSystem) fallback else AppearanceMode.entries.first { it.code == code }
}
