/*
 * Defines the app's fixed Material 3 colour palettes as one light scheme, one dark scheme and a
 * single accent colour. Each colour literal is 32-bit ARGB with an 0xFF alpha byte, so every
 * colour is fully opaque. The two schemes are built as mirrors of each other. For example, light
 * inversePrimary 0xFFADC5FF is the dark primary, and the dark container colours reuse the light
 * on-container values.
 */
package com.caldelia.englishopenjob.branding

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Its values are read-only and held in a single shared object. Callers choose light or dark
 * themselves, since nothing here checks the system theme.
 */
object CaldeLiaColors {
    /**
     * Pairs each role with an "on" colour for content drawn on top of it. In this scheme
     * surfaceTint repeats primary 0xFF1A45AB. Surface, surfaceBright and surfaceContainerLowest
     * are all white, so these layers look the same.
     */
    val light: ColorScheme = lightColorScheme(
        primary = Color(0xFF1A45AB),
        onPrimary = Color(0xFFFFFFFF),
        primaryContainer = Color(0xFFDCE7FF),
        onPrimaryContainer = Color(0xFF122A62),
        inversePrimary = Color(0xFFADC5FF),
        secondary = Color(0xFF286581),
        onSecondary = Color(0xFFFFFFFF),
        secondaryContainer = Color(0xFFDDF3FC),
        onSecondaryContainer = Color(0xFF143849),
        tertiary = Color(0xFF41659B),
        onTertiary = Color(0xFFFFFFFF),
        tertiaryContainer = Color(0xFFE1EAFC),
        onTertiaryContainer = Color(0xFF213858),
        background = Color(0xFFF5F8FE),
        onBackground = Color(0xFF182B49),
        surface = Color(0xFFFFFFFF),
        onSurface = Color(0xFF182B49),
        surfaceVariant = Color(0xFFE9EFF9),
        onSurfaceVariant = Color(0xFF52647F),
        surfaceTint = Color(0xFF1A45AB),
        inverseSurface = Color(0xFF24344D),
        inverseOnSurface = Color(0xFFF0F5FF),
        error = Color(0xFFB3261E),
        onError = Color(0xFFFFFFFF),
        errorContainer = Color(0xFFFCE7E3),
        onErrorContainer = Color(0xFF882C20),
        outline = Color(0xFF8292AD),
        outlineVariant = Color(0xFFD3DEEF),
        scrim = Color(0xFF000000),
        surfaceBright = Color(0xFFFFFFFF),
        surfaceDim = Color(0xFFDFE6F2),
        surfaceContainer = Color(0xFFEBF1FA),
        surfaceContainerHigh = Color(0xFFE5ECF7),
        surfaceContainerHighest = Color(0xFFDEE7F3),
        surfaceContainerLow = Color(0xFFF0F5FD),
        surfaceContainerLowest = Color(0xFFFFFFFF)
    )

    /**
     * Flips the light scheme's tones: primary becomes the light scheme's inversePrimary, and
     * inversePrimary becomes the light primary 0xFF1A45AB. Some roles share values, such as
     * surfaceDim with background 0xFF0F1828 and surfaceContainerLow with surface 0xFF172338.
     * Outline 0xFF8292AD and scrim are the same in both schemes.
     */
    val dark: ColorScheme = darkColorScheme(
        primary = Color(0xFFADC5FF),
        onPrimary = Color(0xFF102F75),
        primaryContainer = Color(0xFF233D75),
        onPrimaryContainer = Color(0xFFDCE7FF),
        inversePrimary = Color(0xFF1A45AB),
        secondary = Color(0xFF78C7EC),
        onSecondary = Color(0xFF103748),
        secondaryContainer = Color(0xFF204A60),
        onSecondaryContainer = Color(0xFFDDF3FC),
        tertiary = Color(0xFFB2CBF4),
        onTertiary = Color(0xFF163159),
        tertiaryContainer = Color(0xFF2D476E),
        onTertiaryContainer = Color(0xFFE1EAFC),
        background = Color(0xFF0F1828),
        onBackground = Color(0xFFEDF3FF),
        surface = Color(0xFF172338),
        onSurface = Color(0xFFEDF3FF),
        surfaceVariant = Color(0xFF25344D),
        onSurfaceVariant = Color(0xFFAFBED6),
        surfaceTint = Color(0xFFADC5FF),
        inverseSurface = Color(0xFFE5ECF7),
        inverseOnSurface = Color(0xFF182B49),
        error = Color(0xFFFFB4AB),
        onError = Color(0xFF690005),
        errorContainer = Color(0xFF5F211D),
        onErrorContainer = Color(0xFFFFDAD6),
        outline = Color(0xFF8292AD),
        outlineVariant = Color(0xFF354863),
        scrim = Color(0xFF000000),
        surfaceBright = Color(0xFF30405A),
        surfaceDim = Color(0xFF0F1828),
        surfaceContainer = Color(0xFF1C2A40),
        surfaceContainerHigh = Color(0xFF25344D),
        surfaceContainerHighest = Color(0xFF2E3D57),
        surfaceContainerLow = Color(0xFF172338),
        surfaceContainerLowest = Color(0xFF0B1322)
    )

    /**
     * Stands outside both schemes, so it does not change with the theme. It has the same value as
     * the dark scheme's secondary, 0xFF78C7EC.
     */
    val accent: Color = Color(0xFF78C7EC)
}
