package com.caldelia.englishopenjob.presentation.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.caldelia.englishopenjob.branding.CaldeLiaColors
import com.caldelia.englishopenjob.domain.model.LearningTheme

/**
 * The app's theme: the colours of the learning theme named by [theme] (an unknown code is
 * forest) in the appearance mode and palette saved by the appearance picker.
 */
@Composable
fun EnglishOpenJobTheme(theme: String = "forest", content: @Composable () -> Unit) {
    val appearance = rememberAppearance()
    val learningTheme = LearningTheme.fromCode(theme)
    val mode = effectiveAppearanceMode(appearance.mode, learningTheme)
    MaterialTheme(colorScheme = learningAppearanceColors(learningTheme, mode, appearance.caldeLia), content = content)
}

/** The CaldeLia palette replaces every learning theme; its custom dark mode is its dark scheme. */
fun learningAppearanceColors(theme: LearningTheme, mode: AppearanceMode, caldeLia: Boolean): ColorScheme = when {
    caldeLia -> if (mode == AppearanceMode.LIGHT) CaldeLiaColors.light else CaldeLiaColors.dark
    mode == AppearanceMode.LIGHT -> LightColors.getValue(theme)
    mode == AppearanceMode.DARK -> DarkColors.getValue(theme)
    else -> theme.customDarkColors()
}

/**
 * Light and dark schemes share the plain backgrounds of the previews (F8FBF9 and 111816); only
 * the custom dark schemes tint them. Their accents come from each theme's custom dark scheme: the
 * dark one keeps them, the light one turns them round (dark containers become the accents, light
 * accents the containers).
 */
private val LightColors = LearningTheme.entries.associateWith { theme ->
    val dark = theme.customDarkColors()
    lightColorScheme(
        primary = dark.primaryContainer,
        primaryContainer = dark.onPrimaryContainer,
        onPrimaryContainer = dark.primaryContainer,
        secondary = dark.secondaryContainer,
        secondaryContainer = dark.onSecondaryContainer,
        onSecondaryContainer = dark.secondaryContainer,
        tertiaryContainer = dark.onTertiaryContainer,
        onTertiaryContainer = dark.tertiaryContainer,
        background = Color(0xFFF8FBF9),
        surface = Color(0xFFF8FBF9)
    )
}

private val DarkColors = LearningTheme.entries.associateWith { theme ->
    val dark = theme.customDarkColors()
    darkColorScheme(
        primary = dark.primary,
        onPrimary = dark.onPrimary,
        primaryContainer = dark.primaryContainer,
        onPrimaryContainer = dark.onPrimaryContainer,
        secondary = dark.secondary,
        secondaryContainer = dark.secondaryContainer,
        onSecondaryContainer = dark.onSecondaryContainer,
        tertiaryContainer = dark.tertiaryContainer,
        onTertiaryContainer = dark.onTertiaryContainer,
        error = dark.error,
        background = Color(0xFF111816),
        surface = Color(0xFF111816)
    )
}
