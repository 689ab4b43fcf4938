/*
 * Holds three fixed composable lambdas that each render hard-coded Spanish sample content through
 * the Page, Panel and Choice composables with no-op callbacks, so nothing they show ever changes
 * state. pageSample nests two Panel blocks inside a Page. panelSample and choiceSample each render
 * one of those pieces alone inside a padded Box.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    /**
     * Lays out a title and subtitle page whose trailing block holds two panels: one with a
     * titleMedium heading over plain text, and one pairing a Choice with a full-width button.
     */
    val pageSample: @Composable () -> Unit = {
        Page(
            title = "Título de la pantalla",
            subtitle = "Un subtítulo breve que explica qué se puede hacer aquí.",
        ) {
            Panel {
                Text(
                    text = "Panel de ejemplo",
                    style = MaterialTheme.typography.titleMedium,
                )
                Text("Contenido secundario dentro del panel.")
            }

            Panel {
                Choice(
                    label = "Qué quieres reforzar",
                    selected = "g",
                    options =
                        listOf(
                            "t" to "Todo",
                            "v" to "Vocabulario",
                            "g" to "Gramática",
                        ),
                    onSelect = {},
                )

                // The heightIn minimum of 52.dp lets the button grow with larger text but never
                // shrink below that height. The 16.dp corner radius rounds its shape.
                Button(
                    onClick = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp),
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Text("Continuar →")
                }
            }
        }
    }

    /**
     * Repeats the first panel of pageSample, wrapped in 16.dp padding rather than a Page.
     */
    val panelSample: @Composable () -> Unit = {
        Box(
            modifier = Modifier.padding(16.dp),
        ) {
            Panel {
                Text(
                    text = "Panel de ejemplo",
                    style = MaterialTheme.typography.titleMedium,
                )
                Text("Contenido secundario dentro del panel.")
            }
        }
    }

    /**
     * Starts with key "1" selected out of two options. The empty onSelect keeps that key fixed.
     */
    val choiceSample: @Composable () -> Unit = {
        Box(
            modifier = Modifier.padding(16.dp),
        ) {
            Choice(
                label = "Selecciona una opción",
                selected = "1",
                options =
                    listOf(
                        "1" to "Opción 1",
                        "2" to "Opción 2",
                    ),
                onSelect = {},
            )
        }
    }
}
