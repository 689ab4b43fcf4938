/*
 * Shows the appearance settings: a palette picker and a mode picker, both built with Choice,
 * followed by a light and a dark preview side by side. Palettes and modes travel as string codes.
 * Palette codes come from LearningTheme entries, plus the branded constant when asked for. Every
 * color lookup goes through paletteColors, which hands learningAppearanceColors the resolved
 * theme, the mode and a flag for the branded code. The selection is not stored here: callers pass
 * the current palette and mode and receive new codes through onPalette and onMode, so the pickers
 * change only once the caller updates its state.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Brightness6
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.domain.model.LearningTheme
import com.caldelia.englishopenjob.presentation.theme.AppearanceMode
import com.caldelia.englishopenjob.presentation.theme.learningAppearanceColors

/**
 * paletteColors compares against this code to raise the branded flag, and it is offered as an
 * option only when includeBranding is true.
 */
internal const val CALDELIA_PALETTE = "caldelia"

/**
 * These code and label pairs are built once when the file loads, in enum declaration order, which
 * is the order Choice receives them.
 */
private val paletteOptions = LearningTheme.entries.map { it.code to it.label }
/**
 * The branded entry is appended last, so it shows after every LearningTheme option.
 */
private val brandedPaletteOptions = paletteOptions + (CALDELIA_PALETTE to "CaldeLia")
private val modeOptions = AppearanceMode.entries.map { it.code to it.label }

/** Palette and appearance mode pickers followed by light and dark previews of the chosen palette. */
@Composable
internal fun AppearanceChoices(
    palette: String,
    mode: AppearanceMode,
    onPalette: (String) -> Unit,
    onMode: (String) -> Unit,
    includeBranding: Boolean = false,
    enabled: Boolean = true
) {
    // Each option's leading slot draws swatches for that option's own code, not for the currently
    // selected palette.
    Choice(
        "Paleta de colores",
        palette,
        if (includeBranding) brandedPaletteOptions else paletteOptions,
        { code -> PaletteSwatches(code) },
        enabled,
        onPalette
    )
    // All mode options share one generic glyph, and onMode receives a code string rather than an
    // AppearanceMode.
    Choice(
        "Modo de apariencia",
        mode.code,
        modeOptions,
        { ChoiceGlyph(Icons.Rounded.Brightness6) },
        enabled,
        onMode
    )
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Only CUSTOM_DARK is previewed as itself; any other selection, LIGHT included, previews
        // plain DARK. For example, with mode LIGHT the pair is LIGHT and DARK, so one light and
        // one dark view always appear.
        val previewDarkMode = if (mode == AppearanceMode.CUSTOM_DARK) mode else AppearanceMode.DARK
        // Giving both previews weight 1f splits the row width into equal halves.
        PalettePreview(palette, AppearanceMode.LIGHT, Modifier.weight(1f))
        PalettePreview(palette, previewDarkMode, Modifier.weight(1f))
    }
}

/**
 * This 32dp tile matches the PaletteSwatches size, so the leading slots of both pickers line up.
 */
@Composable
internal fun ChoiceGlyph(icon: ImageVector) {
    Surface(
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
    ) {
        Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(18.dp))
        }
    }
}

/** Palette swatches: the primary color of the light and of the dark variant side by side. */
@Composable
internal fun PaletteSwatches(palette: String) {
    Row(
        Modifier.size(32.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Two 14dp dots with a 4dp gap add up to the 32dp row. CUSTOM_DARK is never sampled here.
        for (swatchMode in listOf(AppearanceMode.LIGHT, AppearanceMode.DARK)) {
            val scheme = paletteColors(palette, swatchMode)
            Box(
                Modifier
                    .size(14.dp)
                    .background(scheme.primary, CircleShape)
                    .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
            )
        }
    }
}

/**
 * Surface, border, icon tint and text color come from the palette's own scheme rather than the
 * active app theme, so the preview looks right whatever theme is applied. Shape and typography
 * still come from MaterialTheme.
 */
@Composable
private fun PalettePreview(
    palette: String,
    mode: AppearanceMode,
    modifier: Modifier
) {
    val scheme = paletteColors(palette, mode)
    // Every mode other than LIGHT, CUSTOM_DARK included, gets the dark icon and label.
    val isDark = mode != AppearanceMode.LIGHT
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        color = scheme.surface,
        contentColor = scheme.onSurface,
        border = BorderStroke(1.dp, scheme.outlineVariant)
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                if (isDark) Icons.Rounded.DarkMode else Icons.Rounded.LightMode,
                null,
                Modifier.size(18.dp),
                tint = scheme.primary
            )
            Text(if (isDark) "Vista oscura" else "Vista clara", style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * CALDELIA_PALETTE is not a LearningTheme code but still goes through fromCode; the third
 * argument is what marks the branded palette.
 */
private fun paletteColors(palette: String, mode: AppearanceMode): ColorScheme = learningAppearanceColors(
    LearningTheme.fromCode(palette),
    mode,
    palette == CALDELIA_PALETTE
)
