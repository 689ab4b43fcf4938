/*
 * Supplies fixed Spanish text as stored composable lambdas, each drawing one Material 3 Text. Most
 * take a RowScope receiver, matching row-shaped content slots such as a button's; three take no
 * receiver, matching plain title or body slots.
 */
package com.caldelia.englishopenjob.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Being an object, every lambda is created once on first access and then reused, so callers pass
 * the same instance on each recomposition.
 */
internal object `ComposableSingletons$EnglishOpenJobAppKt` {
  /**
   * The RowScope receiver only fixes the lambda's type; the body uses nothing from it.
   */
  internal val `lambda$-1189051361`: @Composable() (RowScope.() -> Unit) = {
    Text("Practicar y ganar monedas")
  }

  internal val `lambda$-1198731975`: @Composable() (RowScope.() -> Unit) = {
    Text("Ver qu\u00e9 incluye Plus")
  }

  internal val `lambda$657083234`: @Composable() (RowScope.() -> Unit) = {
    Text("Reintentar descarga")
  }

  internal val `lambda$2027431013`: @Composable() (RowScope.() -> Unit) = {
    Text("Cerrar sesi\u00f3n")
  }

  internal val `lambda$1234969476`: @Composable() (RowScope.() -> Unit) = {
    Text("Exportar datos guardados")
  }

  internal val `lambda$-928930579`: @Composable() (RowScope.() -> Unit) = {
    Text("Importar respaldo")
  }

  internal val `lambda$179563031`: @Composable() (RowScope.() -> Unit) = {
    Text("Reiniciar almacenamiento")
  }

  internal val `lambda$-579836290`: @Composable() (RowScope.() -> Unit) = {
    Text("Eliminar")
  }

  internal val `lambda$118651776`: @Composable() (RowScope.() -> Unit) = {
    Text("Cancelar")
  }

  /**
   * No receiver here, unlike the actions above.
   */
  internal val `lambda$1190288517`: @Composable() (() -> Unit) = {
    Text("\u00bfEliminar datos locales?")
  }

  internal val `lambda$1248693533`: @Composable() (RowScope.() -> Unit) = {
    Text("Ver planes con mi cuenta")
  }

  internal val `lambda$1776198913`: @Composable() (RowScope.() -> Unit) = {
    Text("Empezar nueva sesi\u00f3n")
  }

  internal val `lambda$-1136627197`: @Composable() (RowScope.() -> Unit) = {
    Text("Cancelar")
  }

  internal val `lambda$-960651512`: @Composable() (() -> Unit) = {
    Text("\u00bfSustituir la sesi\u00f3n en curso?")
  }

  internal val `lambda$1877902729`: @Composable() (() -> Unit) = {
    Text("Los ejercicios sin terminar no se registrar\u00e1n.")
  }
}
