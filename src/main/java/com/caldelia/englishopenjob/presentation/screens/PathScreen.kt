/*
 * Draws the learning path screen: an optional streak reward card, placement-test and exams
 * buttons, then one card per lesson in the order returned by the view model's rules. All data
 * comes from the LearningUiState snapshot plus `model.rules`, and every user action goes back
 * through the view model (`placement`, `navigate`, `startLesson`). The coin text is computed once
 * from today's progress and shown on each available lesson card. Nothing is drawn until the
 * catalog has loaded.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material.icons.rounded.School
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.domain.model.DayProgress
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.Screen
import com.caldelia.englishopenjob.presentation.components.Page

@Composable
fun PathScreen(state: LearningUiState, model: LearningViewModel) {
    // Returns before emitting anything, not even the Page frame, while the catalog is null.
    val catalog = state.catalog ?: return
    val colors = MaterialTheme.colorScheme
    val today = model.rules.today()
    // A day with no entry yet falls back to a default DayProgress, so coin figures are worked out
    // as for a fresh day.
    val todayProgress = state.progress.days[today] ?: DayProgress()
    // The result with the flag set to true is treated as the ceiling and the one with false as the
    // base; the message below depends on that reading.
    val maximumCoins = RewardEconomy.lessonCoins(todayProgress, true)
    val normalCoins = RewardEconomy.lessonCoins(todayProgress, false)
    val coinMessage = when {
        maximumCoins == 0 -> "Límite diario de monedas alcanzado"
        normalCoins == maximumCoins -> "+$maximumCoins monedas al terminar"
        else -> "Hasta $maximumCoins monedas · " +
            if (normalCoins > 0) "$normalCoins base + ${maximumCoins - normalCoins} por perfección" else "por todos los aciertos"
    }
    Page("Tu mapa de oportunidades", "Cada paso completado abre el siguiente.") {
        // The streak card appears only when nextStreakReward returns a pair, which is destructured
        // into the target day count and its coin bonus. The current streak is shown next to that
        // target.
        RewardEconomy.nextStreakReward(state.progress)?.let { (days, coins) ->
            val streak = RewardEconomy.streak(state.progress, today)
            HomeCard {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Surface(Modifier.size(44.dp), CircleShape, colors.tertiaryContainer) {
                        Icon(Icons.Rounded.LocalFireDepartment, null, Modifier.padding(10.dp))
                    }
                    Column(Modifier.weight(1f)) {
                        Text("Racha de $streak días", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text("+$coins monedas al alcanzar $days días seguidos", color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        OutlinedButton(model::placement, Modifier.fillMaxWidth().heightIn(min = 50.dp), shape = RoundedCornerShape(16.dp)) {
            Icon(Icons.Rounded.Quiz, null); Spacer(Modifier.width(8.dp)); Text("Prueba de nivel")
        }
        OutlinedButton({ model.navigate(Screen.EXAMS) }, Modifier.fillMaxWidth()) {
            Icon(Icons.Rounded.School, null); Spacer(Modifier.width(8.dp)); Text("Exámenes")
        }
        // Each lesson gets three flags. `available` comes from the rules. `done` means its id is a
        // key in the completed map. `current` means available but not yet done, so a completed
        // lesson is never current.
        model.rules.path(state.progress).forEach { lesson ->
            val available = model.rules.available(state.progress, lesson)
            val done = state.progress.completed.containsKey(lesson.id)
            val current = available && !done
            HomeCard(border = if (current) BorderStroke(2.dp, colors.primary) else BorderStroke(1.dp, colors.outlineVariant.copy(alpha = .7f))) {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The circle's colours and icon check `done` first, then `current`, and only
                    // then fall back to the locked style. A lesson that is both available and done
                    // therefore shows the check mark.
                    Surface(Modifier.size(48.dp), CircleShape, color = if(done) colors.tertiary else if(current) colors.primary else colors.surfaceVariant, contentColor = if(done) colors.onTertiary else if(current) colors.onPrimary else colors.onSurfaceVariant) {
                        Box(contentAlignment = Alignment.Center) { Icon(if(done) Icons.Rounded.Check else if(current) Icons.Rounded.PlayArrow else Icons.Rounded.Lock, null, Modifier.size(22.dp)) }
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // The level label is coloured as primary whenever the lesson is available,
                        // including completed ones, and muted only for locked lessons.
                        Text("NIVEL ${lesson.level} · ${catalog.levels[lesson.level]}", color = if(available) colors.primary else colors.onSurfaceVariant, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                        Text(lesson.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text("${lesson.subtitle} · ${lesson.minutes} min", color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The same shared coin message appears on every available card, done or not,
                // because it depends only on today's progress and not on the lesson.
                if (available) Text("🪙 $coinMessage", color = colors.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
                // The current lesson gets the prominent filled button. Every other lesson gets a
                // tonal button that calls the same `startLesson`, enabled only when available:
                // completed lessons can be reviewed, and locked ones show a disabled "Bloqueada".
                if (current) {
                    Button({ model.startLesson(lesson) }, Modifier.fillMaxWidth().heightIn(min = 48.dp), shape = RoundedCornerShape(14.dp)) {
                        Icon(Icons.Rounded.PlayArrow, null); Spacer(Modifier.width(8.dp)); Text("Comenzar lección")
                    }
                } else FilledTonalButton({ model.startLesson(lesson) }, Modifier.fillMaxWidth().heightIn(min = 46.dp), shape = RoundedCornerShape(14.dp), enabled = available) {
                    Text(if(done) "Repasar lección" else "Bloqueada")
                }
            }
        }
    }
}
