/*
 * Holds two row-scoped composable lambdas, each showing one fixed Spanish label: one for restoring
 * purchases, one for managing or cancelling in Google Play.
 */
package com.caldelia.playbilling

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$PlayBillingPanelKt` {
    internal val `lambda$1202144551`: @Composable RowScope.() -> Unit = {
        Text("Restaurar compras")
    }

    internal val `lambda$2137667678`: @Composable RowScope.() -> Unit = {
        Text("Administrar o cancelar en Google Play")
    }
}
