@file:Suppress("ktlint:standard:filename")

package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * The 10-coin price is part of this literal, so it must be edited here if the interview cost
 * changes.
 */
internal val lambda403910912: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "Hacer entrevista · 10 monedas",
            fontWeight = FontWeight.Bold,
        )
    }

internal val lambda249967069: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "Repasar mis errores",
            fontWeight = FontWeight.SemiBold,
        )
    }

/**
 * The explicit Bold weight overrides whatever weight titleSmall carries.
 */
internal val lambda570663327: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "Volver a mi día",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
    }

/**
 * No style is given, so this label keeps the default text style.
 */
internal val lambdaMinus918961843: @Composable RowScope.() -> Unit =
    {
        Text(text = "Ahora no")
    }
