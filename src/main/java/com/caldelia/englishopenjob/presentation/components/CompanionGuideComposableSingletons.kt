package com.caldelia.englishopenjob.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.presentation.Screen

/**
 * Shared composable lambdas for the companion guide and its previews.
 */
object CompanionGuideComposableSingletons {
  /**
   * Each lambda is a val of this object, so it is built once and the same instance is passed on
   * every recomposition. The Surface fills the screen with the theme background. lambda1063721070
   * shows the same HOME guide without it.
   */
  val lambda1709804339: @Composable () -> Unit = {
      
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
      ) {
        CompanionGuide(
          pet = previewPet(),
          screen = Screen.HOME,
        )
        
      }
    }
  

  /**
   * Same as lambda1709804339 but for Screen.STORE. lambda948947388 is the form without the
   * Surface.
   */
  val lambda776060553: @Composable () -> Unit = {
      
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
      ) {
        CompanionGuide(
          pet = previewPet(),
          screen = Screen.STORE,
        )
        
      }
    }
  

  val lambda1971424251: @Composable () -> Unit = {
      
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
      ) {
        // 16.dp of padding around the column and 16.dp gaps between the bubbles.
        Column(
          modifier = Modifier.padding(16.dp),
          verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
          // This bubble has no actionLabel, so the set covers speech both with and without an
          // action.
          CompanionSpeech(
            pet = previewPet(),
            text = "Lee mi pregunta y utiliza los controles para responder.",
            mood = CompanionMood.HAPPY,
          )
          CompanionSpeech(
            pet = previewPet(),
            text = "¡Excelente! Esa respuesta suena natural en una entrevista.",
            mood = CompanionMood.CELEBRATE,
            actionLabel = "Continuar",
          )
          CompanionSpeech(
            pet = previewPet(),
            text = "Casi. Intenta usar el pasado simple en esta frase.",
            mood = CompanionMood.SAD,
            actionLabel = "Reintentar",
          )
        }
      }
    }
  

  val lambda1660485633: @Composable () -> Unit = {
      
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
      ) {
        // onTap is empty, so tapping the mascot here has no effect.
        WalkingMascot(
          pet = previewPet(),
          mood = CompanionMood.CELEBRATE,
          scale = 1,
          onTap = {
          },
        )
      }
    }
  

  val lambda987545783: @Composable () -> Unit = {
      
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
      ) {
        // Scale 2 with the SAD mood, set beside the scale 1 CELEBRATE case.
        WalkingMascot(
          pet = previewPet(),
          mood = CompanionMood.SAD,
          scale = 2,
          onTap = {
          },
        )
      }
    }
  

  val lambda1063721070: @Composable () -> Unit =
      { CompanionGuide(pet = previewPet(), screen = Screen.HOME) }

  val lambda948947388: @Composable () -> Unit =
      { CompanionGuide(pet = previewPet(), screen = Screen.STORE) }

  /**
   * Same three bubbles as lambda1971424251, with no Surface behind them.
   */
  val lambda525169110: @Composable () -> Unit = {
      Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
          CompanionSpeech(text = "Lee mi pregunta y utiliza los controles para responder.", pet = previewPet(), mood = CompanionMood.HAPPY)
          CompanionSpeech(text = "¡Excelente! Esa respuesta suena natural en una entrevista.", pet = previewPet(), mood = CompanionMood.CELEBRATE, actionLabel = "Continuar")
          CompanionSpeech(text = "Casi. Intenta usar el pasado simple en esta frase.", pet = previewPet(), mood = CompanionMood.SAD, actionLabel = "Reintentar")
      }
  }

  /**
   * The RowScope receiver means this can only fill a slot that lays its content out in a row, such
   * as a Material 3 button's content.
   */
  val lambda88252120: @Composable RowScope.() -> Unit =
      { Text("Ocultar guía") }

  val lambda64522308: @Composable () -> Unit =
      { WalkingMascot(pet = previewPet(), mood = CompanionMood.CELEBRATE, scale = 1, onTap = {}) }
  val lambda1423185102: @Composable () -> Unit =
      { WalkingMascot(pet = previewPet(), mood = CompanionMood.SAD, scale = 2, onTap = {}) }
}
