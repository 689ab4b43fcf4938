/*
 * Supplies one bold Spanish label as a composable lambda with a RowScope receiver, so it fits a
 * Material 3 button's content slot.
 */
@file:Suppress("ktlint:standard:filename")

package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val reviewPendingLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "Repasar lo pendiente",
            fontWeight = FontWeight.Bold,
        )
    }
