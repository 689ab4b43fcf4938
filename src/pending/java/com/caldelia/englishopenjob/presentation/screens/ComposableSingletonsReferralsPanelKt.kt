/*
 * Keeps fixed Spanish labels for invitation and referral actions as composable lambdas, built once
 * at object initialization and reused on each recomposition.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$ReferralsPanelKt` {
  internal val `lambda$1491851774`: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
     1491851774, false, @Composable fun RowScope.() {
      Text(text = "Compartir invitación")
    }) as @Composable() (RowScope.() -> Unit)
  /**
   * Unlike its neighbours, this lambda has no RowScope receiver, so it cannot be passed where row
   * content is required, and the row-scoped labels cannot be passed where it is.
   */
  internal val `lambda$_1297057062`: @Composable() (() -> Unit) = composableLambdaInstance(
     -1297057062, false, @Composable fun() {
      Text(text = "Código de invitación")
    }) as @Composable() (() -> Unit)
  internal val `lambda$_1939627708`: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
     -1939627708, false, @Composable fun RowScope.() {
      Text(text = "Aplicar código")
    }) as @Composable() (RowScope.() -> Unit)
  internal val `lambda$_1161888425`: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
     -1161888425, false, @Composable fun RowScope.() {
      Text(text = "Actualizar referidos")
    }) as @Composable() (RowScope.() -> Unit)
}
