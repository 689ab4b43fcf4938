package com.caldelia.englishopenjob.presentation.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.presentation.Screen

/** Shared composable lambdas and preview content used by the learning app shell. */
internal object LearningAppShellSingletons {
    /**
     * Draws the menu symbol through LearningIcon. The semantics block attaches a spoken label,
     * because the symbol itself has no text for accessibility services to read.
     */
    internal val menuIcon: @Composable () -> Unit = {
        LearningIcon(
            symbol = LearningSymbol.MENU,
            modifier = Modifier.semantics {
                // Without this assignment the icon would be exposed to accessibility services with
                // no name.
                this.contentDescription = "Abrir menú"
            },
        )
    }

    /**
     * A plain text mark used as a close glyph. It is sized by the theme's titleMedium style rather
     * than drawn as an icon.
     */
    internal val closeGlyph: @Composable () -> Unit = {
        Text(
            text = "✕",
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Shows one glyph written as a UTF-16 escape pair. No style is passed, so it inherits whatever
     * text style surrounds the slot.
     */
    internal val streakGlyph: @Composable () -> Unit = {
        Text(
            text = "\uD83D\uDD25",
        )
    }

    /**
     * Follows the same pattern as the lambda above, with an unstyled single-glyph label.
     */
    internal val starGlyph: @Composable () -> Unit = {
        Text(
            text = "⭐",
        )
    }

    /**
     * Wraps CoinIcon with its default arguments so it can be handed to a parameter that expects
     * slot content.
     */
    internal val coinIcon: @Composable () -> Unit = {
        CoinIcon()
    }

    /**
     * The RowScope receiver means this can only be invoked from a Row-based slot, such as a
     * button's content. The label is bold.
     */
    internal val seeAllLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Ver todas",
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Has the same RowScope shape as the lambda above, with a bold confirmation label.
     */
    internal val understoodLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Entendido",
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Receives inset padding from its caller and applies it before anything else, so the content
     * stays clear of the areas the caller reserved.
     */
    internal val sampleContent: @Composable (PaddingValues) -> Unit = { padding: PaddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // This 16.dp is added inside the caller's padding, so the text is inset by both
            // amounts.
            Text(
                text = "Contenido principal",
                modifier = Modifier.padding(16.dp),
            )
        }
    }

    /**
     * Renders a full shell sample on HOME, signed in, with two pending reviews. All callbacks are no-ops,
     * and the body reuses the padded content lambda above.
     */
    internal val shellSample: @Composable () -> Unit = {
        LearningAppShell(
            currentScreen = Screen.HOME,
            userName = "Andrea",
            userEmail = "andrea@example.test",
            selectedLanguage = "Inglés",
            coins = 40,
            xp = 320,
            streak = 5,
            pendingDifficulties = 2,
            lessonsEnabled = true,
            busy = false,
            onNavigate = {},
            onSignOut = {},
            unreadNotifications = 3,
            guestMode = false,
            translateTitle = { "Traductor de voz" },
            coinReward = null,
            coinDailyLimit = null,
            content = sampleContent,
        )
    }

    /**
     * Renders the drawer sheet alone with the same profile values as the shell sample, with each
     * callback doing nothing.
     */
    internal val drawerSample: @Composable () -> Unit = {
        ShellDrawerSheet(
            currentScreen = Screen.HOME,
            userName = "Andrea",
            userEmail = "andrea@example.test",
            selectedLanguage = "Inglés",
            xp = 320,
            streak = 5,
            pendingDifficulties = 0,
            lessonsEnabled = true,
            busy = false,
            unreadNotifications = 0,
            guestMode = false,
            translateTitle = { "Traductor de voz" },
            onNavigate = {},
            onSignOut = {},
            onCloseDrawer = {},
        )
    }

    /**
     * Renders a second drawer state: REVIEW is selected, for a guest.
     */
    internal val guestDrawerSample: @Composable () -> Unit = {
        ShellDrawerSheet(
            currentScreen = Screen.REVIEW,
            userName = "Invitado",
            userEmail = "Sin cuenta",
            selectedLanguage = "Inglés",
            xp = 40,
            streak = 1,
            pendingDifficulties = 0,
            lessonsEnabled = true,
            busy = false,
            unreadNotifications = 0,
            guestMode = true,
            translateTitle = { "Traductor de voz" },
            onNavigate = {},
            onSignOut = {},
            onCloseDrawer = {},
        )
    }
}
