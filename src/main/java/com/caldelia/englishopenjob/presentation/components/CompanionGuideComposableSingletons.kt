/*
 * Holds ready-made composable lambdas that draw the companion guide on the HOME and STORE screens,
 * speech bubbles in three moods, a walking mascot in two moods and sizes, and a "hide guide"
 * label. Each "OnBackground" lambda wraps its content in a full-size Surface with the theme
 * background, and the matching bare lambda draws the same content without it. Every lambda except
 * hideGuideLabel takes its pet from previewPet(). The vals hold no mutable state, so they can be
 * used in any order.
 */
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
   * every recomposition. The Surface fills the screen with the theme background. homeGuide
   * shows the same HOME guide without it.
   */
  val homeGuideOnBackground: @Composable () -> Unit = {
      
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
      ) {
        // previewPet() is called inside the lambda, so it runs each time this content is composed,
        // not once when the object is first initialised.
        CompanionGuide(
          pet = previewPet(),
          screen = Screen.HOME,
        )
        
      }
    }
  

  /**
   * Same as homeGuideOnBackground but for Screen.STORE. storeGuide is the form without the
   * Surface.
   */
  val storeGuideOnBackground: @Composable () -> Unit = {
      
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
  

  /**
   * Shows the HAPPY, CELEBRATE and SAD moods in one column. The first bubble has no actionLabel,
   * while the other two show "Continuar" and "Reintentar", so both forms of the bubble can be
   * compared.
   */
  val speechBubblesOnBackground: @Composable () -> Unit = {
      
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
      ) {
        // spacedBy(16.dp) adds 16 dp only between neighbouring bubbles, not before the first or
        // after the last. padding(16.dp) insets the whole column from the Surface edges.
        Column(
          modifier = Modifier.padding(16.dp),
          verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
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
  

  val celebratingMascotOnBackground: @Composable () -> Unit = {
      
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
      ) {
        // onTap is an empty lambda, so tapping the mascot here does nothing.
        WalkingMascot(
          pet = previewPet(),
          mood = CompanionMood.CELEBRATE,
          scale = 1,
          onTap = {
          },
        )
      }
    }
  

  val sadMascotOnBackground: @Composable () -> Unit = {
      
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
      ) {
        // Compared with celebratingMascotOnBackground, only the mood (SAD) and the scale (2
        // instead of 1) change.
        WalkingMascot(
          pet = previewPet(),
          mood = CompanionMood.SAD,
          scale = 2,
          onTap = {
          },
        )
      }
    }
  

  /**
   * The bare forms below match the OnBackground lambdas above without the Surface. Their colour
   * comes from whatever container the caller composes them in.
   */
  val homeGuide: @Composable () -> Unit =
      { CompanionGuide(pet = previewPet(), screen = Screen.HOME) }

  val storeGuide: @Composable () -> Unit =
      { CompanionGuide(pet = previewPet(), screen = Screen.STORE) }

  /**
   * Same three bubbles as speechBubblesOnBackground, with no Surface behind them.
   */
  val speechBubbles: @Composable () -> Unit = {
      Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
          CompanionSpeech(text = "Lee mi pregunta y utiliza los controles para responder.", pet = previewPet(), mood = CompanionMood.HAPPY)
          CompanionSpeech(text = "¡Excelente! Esa respuesta suena natural en una entrevista.", pet = previewPet(), mood = CompanionMood.CELEBRATE, actionLabel = "Continuar")
          CompanionSpeech(text = "Casi. Intenta usar el pasado simple en esta frase.", pet = previewPet(), mood = CompanionMood.SAD, actionLabel = "Reintentar")
      }
  }

  /**
   * The RowScope receiver lets this lambda be passed where a RowScope.() -> Unit slot is expected,
   * such as the content of a Material 3 Button.
   */
  val hideGuideLabel: @Composable RowScope.() -> Unit =
      { Text("Ocultar guía") }

  /**
   * Same mascots as the OnBackground versions: CELEBRATE at scale 1 and SAD at scale 2, both with
   * an empty onTap.
   */
  val celebratingMascot: @Composable () -> Unit =
      { WalkingMascot(pet = previewPet(), mood = CompanionMood.CELEBRATE, scale = 1, onTap = {}) }
  val sadMascot: @Composable () -> Unit =
      { WalkingMascot(pet = previewPet(), mood = CompanionMood.SAD, scale = 2, onTap = {}) }
}
