/*
 * Holds fixed Spanish button labels as composable lambdas with a RowScope receiver, which matches
 * the content slot of a Material 3 button. Each lambda renders one Text.
 */
@file:Suppress("ktlint:standard:filename")

package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val interviewButtonLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "Hacer entrevista · 10 monedas",
            fontWeight = FontWeight.Bold,
        )
    }

internal val reviewMistakesLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "Repasar mis errores",
            fontWeight = FontWeight.SemiBold,
        )
    }

/**
 * This is the only label here that also sets a theme typography style, titleSmall.
 */
internal val backToMyDayLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "Volver a mi día",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
    }

/**
 * This label sets no weight or style, so it uses the text style of the caller's scope.
 */
internal val notNowLabel: @Composable RowScope.() -> Unit =
    {
        Text(text = "Ahora no")
    }
