/*
 * Holds composable lambdas as fields of one object, each building a fixed piece of the game UI
 * from literal sample values. The largest field lays out a padded column of cards, panels, a HUD,
 * a progress bar, a question and a result panel, and passes three other fields in as GamePanel
 * bodies. Another field wraps that column in a background Surface. The short fields each emit one
 * Text with a RowScope receiver, the shape of a row-based slot such as a Material button's
 * content.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldelia.englishopenjob.domain.game.GameQuestion

/**
 * Composable lambdas singletons. One instance per lambda
 * used by the game screen.
 */
internal object `ComposableSingletons$GameScreenKt` {
  /**
   * Panel body for a world whose header flag is false, with three levels that show the done, open
   * and locked states.
   */
  internal val `lambda$1491844973`: @Composable ColumnScope.() -> Unit = @Composable {
    WorldHeader("🌱", "Basics", "Palabras de todos los días", false)
    // Each button has weight 1F, so the width left after two 8dp gaps is split evenly: a 344dp row
    // gives each button (344 - 16) / 3 ≈ 109.3dp.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top
    ) {
      LevelButton(
        text = "✓ 1",
        state = LevelState.Done,
        primary = true,
        onClick = {

        },
        modifier = Modifier.weight(1F)
      )
      LevelButton(
        text = "Nivel 2",
        state = LevelState.Open,
        primary = true,
        onClick = {

        },
        modifier = Modifier.weight(1F)
      )
      LevelButton(
        text = "🔒 3",
        state = LevelState.Locked,
        primary = false,
        onClick = {

        },
        modifier = Modifier.weight(1F)
      )
    }
  }

  /**
   * Panel body for a world whose header flag is true; both levels are locked, and with one 8dp gap
   * each button gets half of the remaining width.
   */
  internal val `lambda$1813574244`: @Composable ColumnScope.() -> Unit = @Composable {
    WorldHeader("💼", "Work", "Inglés para entrevistas", true)
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top
    ) {
      LevelButton(
        text = "Plus 🔒",
        state = LevelState.Locked,
        primary = true,
        onClick = {

        },
        modifier = Modifier.weight(1F)
      )
      LevelButton(
        text = "Plus 🔒",
        state = LevelState.Locked,
        primary = true,
        onClick = {

        },
        modifier = Modifier.weight(1F)
      )
    }
  }

  /**
   * Panel body that shows a vocabulary question, three answer options and the feedback shown after
   * an answer.
   */
  internal val `lambda$8070949`: @Composable ColumnScope.() -> Unit = @Composable {
    GamePill("VOCABULARIO", color = MaterialTheme.colorScheme.secondaryContainer, contentColor =
        MaterialTheme.colorScheme.onSecondaryContainer)
    Text(text = "¿Cómo se dice «manzana»?", fontWeight = FontWeight.Bold, style =
        MaterialTheme.typography.titleLarge)
    OptionButton(letter = "A", option = "Apple", enabled = true, onClick = {

    })
    OptionButton(letter = "B", option = "Orange", enabled = true, onClick = {

    })
    OptionButton(letter = "C", option = "Banana", enabled = true, onClick = {

    })
    // Since correct is false, this shows the wrong-answer case together with the expected answer
    // and its explanation.
    FeedbackBox(correct = false, correctAnswer = "Apple", explanation =
        "Apple significa manzana.", onNext = {

    })
  }

  /**
   * Children are stacked 12dp apart inside 16dp padding, and the GamePanel calls reuse the
   * panel-body fields rather than building new lambdas.
   */
  internal val `lambda$_993213888`: @Composable () -> Unit = @Composable {
    Column(
      modifier = Modifier.padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
      HeroCard(
        emoji = "🧩",
        eyebrow = "Crucigrama de inglés · 10 🪙",
        title = "Completa las pistas en inglés y descubre las palabras que se cruzan.",
        actionLabel = "Jugar crucigrama →",
        enabled = true,
        color = MaterialTheme.colorScheme.primaryContainer,
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        onClick = {

        }
      )
      DailyCard(
        streak = 3,
        streakMax = true,
        onActivate = {

        }
      )
      GamePanel(content = `lambda$1491844973`)
      GamePanel(content = `lambda$1813574244`)
      GameHud(score = 120, combo = 3, bestCombo = 3, hintsLeft = 5,
          hintDisabled = false, onHint = {

      })
      // The progress lambda returns 0.5F, so the bar is drawn half full, and clipping to
      // CircleShape rounds both ends of the 12dp track.
      LinearProgressIndicator(
        progress = { 0.5F },
        modifier = Modifier.fillMaxWidth().height(12.dp).clip(CircleShape),
        trackColor = MaterialTheme.colorScheme.secondaryContainer
      )
      GamePanel(content = `lambda$8070949`)
      WordBoardContent(
        columns = 2,
        words = listOf("apple", "house", "river")
      )
      ResultPanel(win = true, totalScore = 240, longestCombo = 6, usedTensHints = 2,
          usedNumbersHints = 4, bonus = 25, coinsEarned = 5, perfect = false, nextUnlocked =
          false, onPlayNext = {

          }, onWatchAd = {

          }, onUnlockSupportCoins = {

          }, onClaimSupportCoins = {

          })
    }
  }

  internal val `lambda$_2117933930`: @Composable () -> Unit = @Composable {
    Column(
      modifier = Modifier.padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
      // The question is built in the composable body without remember, so each recomposition
      // creates a fresh GameQuestion with the same values.
      val question: GameQuestion = GameQuestion(id = "q1", type = "sentence", prompt = "I ___ a software developer.",
          answer = "am", options = listOf("am", "is", "are"), explanation = "Presente simple", exampleSentence
          = "I am a software developer.")
      // With locked set to true, the challenge is shown in its locked state, and its onReveal
      // callback takes the word as a String.
      WordFindChallenge(question = question, locked = true, onReveal = { word: String ->

      })
    }
  }

  /**
   * Single-label RowScope lambda; the fields below follow the same pattern with different texts,
   * sizes and weights.
   */
  internal val `lambda$_2126802451`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Volver a los mundos")
  }

  internal val `lambda$_1394121459`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Siguiente reto →", fontSize = 16.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * The Surface paints the theme background behind the whole sample column and passes that column
   * in as its content.
   */
  internal val `lambda$_662467269`: @Composable () -> Unit = @Composable {
    Surface(color = MaterialTheme.colorScheme.background, content = `lambda$_993213888`)
  }

  internal val `lambda$_160271122`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cerrar")
  }

  internal val `lambda$1182488089`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Terminar y guardar desafío")
  }

  internal val `lambda$741290586`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Seguir jugando", fontWeight = FontWeight.Bold)
  }
}
