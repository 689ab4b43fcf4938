/*
 * Builds nine Material 3 dark color schemes and returns one for each LearningTheme value through
 * the extension function at the bottom. The first four schemes come from darkColorScheme with
 * their roles listed, so any role they leave out takes the library's dark default. The other five
 * copy the forest scheme and override some of its roles. Every scheme is created once as a
 * top-level value, so each call for the same theme returns the same instance.
 */
package com.caldelia.englishopenjob.presentation.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color
import com.caldelia.englishopenjob.domain.model.LearningTheme

/**
 * Forest is the base for the five copied schemes, so any role changed here also reaches Night,
 * Amber, Mint, Rose and Indigo unless they override it. For example, a new tertiaryContainer here
 * would show up in all six.
 */
private val ForestDarkColors = darkColorScheme(
    primary = Color(0xFFBBDE89),
    onPrimary = Color(0xFF1F3218),
    primaryContainer = Color(0xFF354B26),
    onPrimaryContainer = Color(0xFFE3F5CE),
    secondary = Color(0xFFB4CBA1),
    secondaryContainer = Color(0xFF2A3D28),
    onSecondaryContainer = Color(0xFFD3E7C3),
    tertiaryContainer = Color(0xFF25344D),
    onTertiaryContainer = Color(0xFFD3E2FB),
    onSurfaceVariant = Color(0xFFA3B8AB),
    background = Color(0xFF121C1C),
    surface = Color(0xFF1B2828),
    surfaceContainerLow = Color(0xFF142020),
    onSurface = Color(0xFFE5EEEE),
    error = Color(0xFFFFB4A9)
)

/**
 * Ocean does not copy forest. It repeats forest's tertiaryContainer, onTertiaryContainer and error
 * values, so later edits to those roles in forest do not reach it.
 */
private val OceanDarkColors = darkColorScheme(
    primary = Color(0xFF78CEEC),
    onPrimary = Color(0xFF083246),
    primaryContainer = Color(0xFF1A465B),
    onPrimaryContainer = Color(0xFFC7F0FD),
    secondary = Color(0xFF9ECDE1),
    secondaryContainer = Color(0xFF204A60),
    onSecondaryContainer = Color(0xFFDDF3FC),
    tertiaryContainer = Color(0xFF25344D),
    onTertiaryContainer = Color(0xFFD3E2FB),
    onSurfaceVariant = Color(0xFFA1BCC9),
    background = Color(0xFF0A1820),
    surface = Color(0xFF12222D),
    surfaceContainerLow = Color(0xFF0D1B24),
    onSurface = Color(0xFFE6F3F9),
    error = Color(0xFFFFB4A9)
)

/**
 * Lavender gives onPrimaryContainer and onSecondaryContainer the same value, so content on both
 * kinds of container is drawn in one color.
 */
private val LavenderDarkColors = darkColorScheme(
    primary = Color(0xFFCEB1FF),
    onPrimary = Color(0xFF3A176D),
    primaryContainer = Color(0xFF503083),
    onPrimaryContainer = Color(0xFFEFE3FF),
    secondary = Color(0xFFD4C2EB),
    secondaryContainer = Color(0xFF3B2B52),
    onSecondaryContainer = Color(0xFFEFE3FF),
    tertiaryContainer = Color(0xFF25344D),
    onTertiaryContainer = Color(0xFFD3E2FB),
    onSurfaceVariant = Color(0xFFBAA9D1),
    background = Color(0xFF171022),
    surface = Color(0xFF231A32),
    surfaceContainerLow = Color(0xFF1C132B),
    onSurface = Color(0xFFF3EDFC),
    error = Color(0xFFFFB4A9)
)

/**
 * Coral is the last scheme built directly from darkColorScheme. Like Ocean and Lavender, it sets
 * the same fifteen roles as forest.
 */
private val CoralDarkColors = darkColorScheme(
    primary = Color(0xFFFFB4A8),
    onPrimary = Color(0xFF65150E),
    primaryContainer = Color(0xFF852A20),
    onPrimaryContainer = Color(0xFFFFDAD4),
    secondary = Color(0xFFE7BDB4),
    secondaryContainer = Color(0xFF522E27),
    onSecondaryContainer = Color(0xFFFFDAD4),
    tertiaryContainer = Color(0xFF25344D),
    onTertiaryContainer = Color(0xFFD3E2FB),
    onSurfaceVariant = Color(0xFFCBB0AA),
    background = Color(0xFF22110F),
    surface = Color(0xFF301B18),
    surfaceContainerLow = Color(0xFF271513),
    onSurface = Color(0xFFFCEAE7),
    error = Color(0xFFFFB4A9)
)

// The remaining schemes inherit every unset role from the forest scheme.
private val NightDarkColors = ForestDarkColors.copy(
    primary = Color(0xFFB4CBF4),
    onPrimary = Color(0xFF193054),
    primaryContainer = Color(0xFF2C456A),
    onPrimaryContainer = Color(0xFFDDE7FA),
    secondary = Color(0xFFBAC7DF),
    secondaryContainer = Color(0xFF354158),
    onSecondaryContainer = Color(0xFFE4EBF7),
    background = Color(0xFF111824),
    surface = Color(0xFF1A2333),
    surfaceContainerLow = Color(0xFF151E2F),
    onSurface = Color(0xFFE7EEFC),
    onSurfaceVariant = Color(0xFFB6C3D9)
)

/**
 * Each copied scheme overrides twelve of forest's fifteen explicit roles. The three it keeps are
 * tertiaryContainer, onTertiaryContainer and error. Amber therefore uses forest's tertiary
 * container pair, and every role that forest itself left to the library defaults stays unchanged.
 */
private val AmberDarkColors = ForestDarkColors.copy(
    primary = Color(0xFFF8C96B),
    onPrimary = Color(0xFF3E2900),
    primaryContainer = Color(0xFF5A4009),
    onPrimaryContainer = Color(0xFFFFE3A3),
    secondary = Color(0xFFDCC69C),
    secondaryContainer = Color(0xFF504429),
    onSecondaryContainer = Color(0xFFF4E5C9),
    background = Color(0xFF1F1A10),
    surface = Color(0xFF2C2417),
    surfaceContainerLow = Color(0xFF272014),
    onSurface = Color(0xFFF6EDDC),
    onSurfaceVariant = Color(0xFFCEC0A9)
)

/**
 * Mint overrides the same twelve roles as Amber. A role added to that list here affects only Mint.
 */
private val MintDarkColors = ForestDarkColors.copy(
    primary = Color(0xFF8ADBBC),
    onPrimary = Color(0xFF00382C),
    primaryContainer = Color(0xFF145245),
    onPrimaryContainer = Color(0xFFB5F2D8),
    secondary = Color(0xFFA9D0C1),
    secondaryContainer = Color(0xFF2A473E),
    onSecondaryContainer = Color(0xFFD7F1E5),
    background = Color(0xFF0D1F19),
    surface = Color(0xFF192E27),
    surfaceContainerLow = Color(0xFF142820),
    onSurface = Color(0xFFE2F3EC),
    onSurfaceVariant = Color(0xFFABC8BD)
)

/**
 * Rose follows the same twelve-role override pattern, so its tertiary container and error colors
 * match forest's.
 */
private val RoseDarkColors = ForestDarkColors.copy(
    primary = Color(0xFFF8AFCF),
    onPrimary = Color(0xFF531634),
    primaryContainer = Color(0xFF6C284A),
    onPrimaryContainer = Color(0xFFFFD8E8),
    secondary = Color(0xFFE0BACD),
    secondaryContainer = Color(0xFF4B3040),
    onSecondaryContainer = Color(0xFFF8E2ED),
    background = Color(0xFF21141C),
    surface = Color(0xFF30202B),
    surfaceContainerLow = Color(0xFF291B24),
    onSurface = Color(0xFFF9ECF3),
    onSurfaceVariant = Color(0xFFD1B4C4)
)

/**
 * Indigo also copies forest. The copy leaves forest unchanged, so this scheme and the base can be
 * edited independently.
 */
private val IndigoDarkColors = ForestDarkColors.copy(
    primary = Color(0xFFBEC4FF),
    onPrimary = Color(0xFF262E70),
    primaryContainer = Color(0xFF363E83),
    onPrimaryContainer = Color(0xFFE0E2FF),
    secondary = Color(0xFFBEC4E3),
    secondaryContainer = Color(0xFF333B58),
    onSecondaryContainer = Color(0xFFE5E8F8),
    background = Color(0xFF131627),
    surface = Color(0xFF1E2237),
    surfaceContainerLow = Color(0xFF191D31),
    onSurface = Color(0xFFEEF0FE),
    onSurfaceVariant = Color(0xFFB8BEDA)
)

/**
 * Returns the prebuilt scheme for the receiver, with the return type inferred as ColorScheme. The
 * when is used as an expression without an else branch, so it must cover every LearningTheme
 * value. Adding a value means adding a branch and a scheme here.
 */
fun LearningTheme.customDarkColors() =
    when (this) {
        // FOREST returns the base scheme itself, the same object the five copied schemes were
        // derived from.
        LearningTheme.FOREST -> ForestDarkColors
        LearningTheme.OCEAN -> OceanDarkColors
        LearningTheme.LAVENDER -> LavenderDarkColors
        LearningTheme.CORAL -> CoralDarkColors
        // From here down, each branch returns a copy of forest, so these themes differ from forest
        // only in their twelve overridden roles.
        LearningTheme.NIGHT -> NightDarkColors
        LearningTheme.AMBER -> AmberDarkColors
        LearningTheme.MINT -> MintDarkColors
        LearningTheme.ROSE -> RoseDarkColors
        LearningTheme.INDIGO -> IndigoDarkColors
    }
