/*
 * Builds the end-of-session results screen from a LearningUiState snapshot and sends the user's
 * choices back to LearningViewModel. ResultsScreen reads ui.result for earned XP, coins and answer
 * counts. From these it works out accuracy, the streak and whether a level threshold was crossed,
 * and it counts the reward figures up from zero once a result is present. An interview invitation
 * card appears only when ui.interviewLessonId matches a lesson in ui.catalog. ResultStatBox draws
 * one of the three stat tiles in the reward row.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.Screen
import com.caldelia.englishopenjob.presentation.components.Page

@Composable
fun ResultsScreen(ui: LearningUiState, vm: LearningViewModel) {
    val colors: ColorScheme = MaterialTheme.colorScheme
    // Starts false so both animateIntAsState calls first target 0. The effect, keyed on ui.result,
    // flips it to true after the first composition, which makes the counters roll up to the earned
    // values. Once true it stays true, so a later result animates from the previously shown number
    // rather than from zero.
    var rewardVisible by remember { mutableStateOf(false) }
    LaunchedEffect(ui.result) { rewardVisible = true }
    // A null result falls back to 0, so the counter shows "+0 XP" instead of failing.
    val displayXp by animateIntAsState(
        if (rewardVisible) ui.result?.xp ?: 0 else 0, label = "earnedXp",
    )
    val displayCoins by animateIntAsState(
        if (rewardVisible) ui.result?.coins ?: 0 else 0, label = "earnedCoins",
    )
    val streak = vm.rules.streak(ui.progress)
    val correct = ui.result?.correct ?: 0
    val total = ui.result?.total ?: 0
    // Integer percentage that truncates, e.g. 7 correct of 9 gives 700 / 9 = 77. A total of 0
    // short-circuits to 0 so there is no division by zero.
    val accuracy = if (total > 0) correct * 100 / total else 0
    val newLevel = RewardEconomy.level(ui.progress.xp)
    // Recovers the XP held before this session by treating ui.progress.xp as already including the
    // session's XP. For example, with progress.xp 120 and result.xp 30, oldLevel is level(90).
    // coerceAtLeast keeps the argument from going negative if the session XP exceeds the total.
    val oldLevel = RewardEconomy.level((ui.progress.xp - (ui.result?.xp ?: 0)).coerceAtLeast(0))
    Page("¡Sesión completada!", "Un paso más cerca de tu próxima oportunidad.") {
        // Celebration panel with the earned rewards.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(30.dp),
            colors = CardDefaults.cardColors(containerColor = colors.primaryContainer, contentColor = colors.onPrimaryContainer),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AnimatedVisibility(
                    visible = (ui.result?.xp ?: 0) > 0 && newLevel > oldLevel,
                    enter = fadeIn() + scaleIn(),
                    exit = fadeOut(),
                ) {
                    HomePill("🎉 ¡Subiste al nivel $newLevel!", colors.tertiary, colors.onTertiary)
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        "+${displayXp} XP",
                        style = MaterialTheme.typography.displayMedium,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        "$correct de $total respuestas correctas",
                        style = MaterialTheme.typography.titleSmall,
                        color = colors.onPrimaryContainer.copy(alpha = 0.85f),
                    )
                }
                // Three visual stats.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) on each tile splits the row width equally among the three boxes.
                    // Coins use the animated value, while accuracy and streak are shown directly.
                    ResultStatBox(Modifier.weight(1f), "🪙", "+$displayCoins", "Monedas")
                    ResultStatBox(Modifier.weight(1f), "✅", "$accuracy%", "Precisión")
                    ResultStatBox(Modifier.weight(1f), "🔥", "$streak d", "Racha")
                }
            }
        }
        // Interview invitation, shown when a suggested interview lesson is found in the catalog.
        val interviewLessonId = ui.interviewLessonId
        if (interviewLessonId != null) {
            // Both a missing catalog and an id with no matching lesson leave the card out
            // entirely, even though an interview id is set.
            val interviewLesson = ui.catalog?.lessons?.find { it.id == interviewLessonId }
            if (interviewLesson != null) {
                // Takes up to three distinct exercise categories in their first-seen order and
                // joins them with commas. A lesson with no exercises yields an empty string.
                val categories = interviewLesson.exercises.map { it.category }.distinct().take(3).joinToString(", ")
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = colors.tertiaryContainer, contentColor = colors.onTertiaryContainer),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text("🎤 ¿Hacemos una entrevista?", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        // When no categories were found, the sentence ends right after the lesson
                        // title with a period instead of a colon and list.
                        Text(
                            "Practica en conversación lo que aprendiste en «${interviewLesson.title}»" +
                                if (categories.isNotBlank()) ": $categories." else ".",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Button(
                            onClick = { vm.startInterview() },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
                            shape = RoundedCornerShape(14.dp),
                        ) { Text("Empezar entrevista") }
                        TextButton(
                            onClick = { vm.dismissInterviewSuggestion() },
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                        ) { Text("Otro día") }
                    }
                }
            }
        }
        // The main action returns home. Review is offered as the secondary, outlined action below
        // it.
        Button(
            onClick = { vm.navigate(Screen.HOME) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            shape = RoundedCornerShape(18.dp),
        ) { Text("Seguir aprendiendo (volver al inicio)") }
        OutlinedButton(
            onClick = { vm.navigate(Screen.REVIEW) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
            shape = RoundedCornerShape(16.dp),
        ) { Text("Revisar respuestas") }
    }
}

@Composable
fun ResultStatBox(modifier: Modifier = Modifier, emoji: String, value: String, label: String) {
    val colors = MaterialTheme.colorScheme
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = colors.surface.copy(alpha = 0.85f),
        contentColor = colors.onSurface,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(emoji, style = MaterialTheme.typography.titleMedium)
            Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
            // The label uses onSurfaceVariant to sit visually below the bold value.
            Text(label, style = MaterialTheme.typography.labelSmall, color = colors.onSurfaceVariant)
        }
    }
}
