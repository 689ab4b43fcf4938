/*
 * Keeps six RowScope label lambdas in a single object, so each is created once and shared. Only
 * two of them set a bold font weight.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object `ComposableSingletons$GameScreenComponentsKt` {

    internal val `lambda$1468729702`: @Composable RowScope.() -> Unit = {
        Text("Reintentar")
    }

    /**
     * The Unicode escapes keep the source file ASCII. The compiler turns them into the actual
     * characters before Text receives the string.
     */
    internal val `lambda$_291399936`: @Composable RowScope.() -> Unit = {
        Text("Aceptar desaf\u00edo diario \u2192", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$2102775107`: @Composable RowScope.() -> Unit = {
        Text("Guardar progreso", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$894983082`: @Composable RowScope.() -> Unit = {
        Text("Elegir mundo")
    }

    internal val `lambda$1595575733`: @Composable RowScope.() -> Unit = {
        Text("Ver mi progreso")
    }

    /**
     * The two escapes form one UTF-16 surrogate pair, so the label begins with a single
     * supplementary character followed by a space.
     */
    internal val `lambda$_298706835`: @Composable RowScope.() -> Unit = {
        Text("\ud83d\udd0a Escuchar modelo")
    }
}
