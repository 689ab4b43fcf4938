/*
 * Holds fixed Spanish text labels as composable lambdas, each built once when the object
 * initializes and then shared, so callers pass the same instance into slots on every recomposition
 * instead of creating a new lambda. The labels cover leaving an exam attempt or carrying on with
 * it, skipping a question, reviewing a skill and returning to the exams list.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$PracticeExamsScreenKt` {
  /**
   * The RowScope receiver lets this value be passed to slot parameters typed as row content. The
   * integer argument is the group key, and false marks the lambda as untracked because its body
   * reads no state.
   */
  internal val `lambda$1453092524`: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
     1453092524, false, @Composable fun RowScope.() {
      Text(text = "Salir")
    }) as @Composable() (RowScope.() -> Unit)
  internal val `lambda$_512894230`: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
     -512894230, false, @Composable fun RowScope.() {
      Text(text = "Seguir con el examen")
    }) as @Composable() (RowScope.() -> Unit)
  /**
   * This lambda and the next one have no receiver, so they fit slots typed as plain composable
   * content rather than row content.
   */
  internal val `lambda$1966247173`: @Composable() (() -> Unit) = composableLambdaInstance(
     1966247173, false, @Composable fun() {
      Text(text = "¿Salir del examen?")
    }) as @Composable() (() -> Unit)
  internal val `lambda$983253796`: @Composable() (() -> Unit) = composableLambdaInstance(
     983253796,
     false, @Composable fun() {
      Text(text = "Si sales, se perderán las respuestas de este intento.")
    }) as @Composable() (() -> Unit)
  internal val `lambda$_39090513`: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
     -39090513, false, @Composable fun RowScope.() {
      Text(text = "Continuar sin esta pregunta")
    }) as @Composable() (RowScope.() -> Unit)
  internal val `lambda$1692492306`: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
     1692492306, false, @Composable fun RowScope.() {
      Text(text = "Repasar esta habilidad \uD83D\uDD01")
    }) as @Composable() (RowScope.() -> Unit)
  internal val `lambda$141924672`: @Composable() (RowScope.() -> Unit) = composableLambdaInstance(
     141924672, false, @Composable fun RowScope.() {
      Text(text = "Volver a Exámenes")
    }) as @Composable() (RowScope.() -> Unit)
}
