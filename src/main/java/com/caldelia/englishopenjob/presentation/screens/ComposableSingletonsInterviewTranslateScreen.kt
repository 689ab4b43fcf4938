/*
 * Top-level composable lambdas that each show one fixed Spanish label, stored as values so a
 * screen can pass the same instance into a slot on every recomposition. Those with a RowScope
 * receiver fit RowScope content slots such as Material 3 button content; the two without a
 * receiver fit plain slots such as a dialog's title and text.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val changeCvLabel: @Composable RowScope.() -> Unit = @Composable { Text(text = "Cambiar CV") }

val removeCvLabel: @Composable RowScope.() -> Unit = @Composable { Text(text = "Quitar CV") }

val copyPhraseLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = "Copiar frase para pedir que repitan",
    )
}

val clearHistoryLabel: @Composable RowScope.() -> Unit = @Composable { Text(text = "Borrar historial") }

/**
 * Has no RowScope receiver, so it fits a slot typed as a plain composable lambda.
 */
val removeCvDialogTitle: @Composable () -> Unit = @Composable { Text(text = "¿Quitar el CV?") }

val removeCvDialogText: @Composable () -> Unit = @Composable {
    Text(
        text = "Se eliminará el resumen guardado en este dispositivo.",
    )
}

val cancelLabel: @Composable RowScope.() -> Unit = @Composable { Text(text = "Cancelar") }

/**
 * Shows the same text as removeCvLabel but is a separate value, so the dialog's confirm label can
 * change without affecting the other.
 */
val removeCvDialogConfirmLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = "Quitar CV",
    )
}

val pasteLabel: @Composable RowScope.() -> Unit = @Composable { Text(text = "Pegar") }

val usePartialTranscriptLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = "Usar transcripción parcial",
    )
}

val retryTranslateLabel: @Composable RowScope.() -> Unit = @Composable { Text(text = "Reintentar traducción") }
