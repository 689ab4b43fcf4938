/*
 * Holds fixed Spanish UI labels as composable lambdas. Each lambda is built once when the object
 * is first used and is then shared by every caller. Values with a RowScope receiver match the
 * content slot of Material3 buttons, while the receiver-less ones fit slots that take a plain
 * composable. No state is shared and no call order is needed.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$LeaguePanelKt` {

    /**
     * The RowScope receiver lets this be passed directly as a button's content lambda.
     */
    val `lambda$_1360555893`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Iniciar sesión"
        )
    }

    val `lambda$_1431387916`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Volver a consultar"
        )
    }

    val `lambda$_365082352`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Unirme a la liga"
        )
    }

    val `lambda$787380504`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Actualizar"
        )
    }

    val `lambda$_186259697`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cambiar alias"
        )
    }

    val `lambda$1068522320`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Salir de la liga"
        )
    }

    /**
     * Another lambda further down shows the same text but is a separate object, so editing one
     * label leaves the other unchanged.
     */
    val `lambda$1476015859`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar"
        )
    }

    val `lambda$1553062611`: @Composable () -> Unit = {
        Text(
            text = "Alias público"
        )
    }

    /**
     * This only displays the 3–24 character rule; nothing in this object checks an alias against
     * it.
     */
    val `lambda$1739998310`: @Composable () -> Unit = {
        Text(
            text = "De 3 a 24 caracteres. Usa letras, números, espacio, punto, guion o guion bajo."
        )
    }

    val `lambda$1989577462`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Salir"
        )
    }

    val `lambda$1203579572`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar"
        )
    }

    /**
     * Unlike the button labels, this has no receiver, so it fits slots such as a dialog title.
     */
    val `lambda$432061839`: @Composable () -> Unit = {
        Text(
            text = "¿Salir de la liga?"
        )
    }

    val `lambda$39062894`: @Composable () -> Unit = {
        Text(
            text = "Tu alias dejará de aparecer en la clasificación."
        )
    }
}
