/*
 * Stores four button-label lambdas in one object so each is built once and reused. All take a
 * RowScope receiver and differ only in their text and font weight.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object `ComposableSingletons$GameChallengesKt` {

    internal val `lambda$1999672468`: @Composable RowScope.() -> Unit = {
        Text("Comprobar", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_728292511`: @Composable RowScope.() -> Unit = {
        Text("Borrar frase")
    }

    /**
     * This has the same text as the next lambda but keeps the default weight. The caller's choice
     * between the two decides whether the label is bold.
     */
    internal val `lambda$_562661082`: @Composable RowScope.() -> Unit = {
        Text("Comprobar frase")
    }

    internal val `lambda$1468280692`: @Composable RowScope.() -> Unit = {
        Text("Comprobar frase", fontWeight = FontWeight.Bold)
    }
}
