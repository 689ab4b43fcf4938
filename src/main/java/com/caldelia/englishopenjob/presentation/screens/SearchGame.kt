/*
 * Runs a word search: the run's answers are uppercased and laid into a board seeded by the run id,
 * drawn row by row with board.size cells per row. Two taps pick a line. The first tap is held in
 * start; the second asks the board for the cells between the two taps. The letters read along
 * those cells are matched against unsolved answers, forwards or backwards. Solved lines are kept
 * as cell indices in found for highlighting, while the word list above reads solved state from
 * answerIds.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.game.GameRun
import com.caldelia.englishopenjob.domain.game.WordSearchBoard

// ═══════════════════════════════════════════════════════════════════════
// Sopa de letras
// ═══════════════════════════════════════════════════════════════════════

/**
 * The board hides every answer of the run, seeded by the run id. Tapping the first and the last
 * letter of a line that spells an unsolved answer, either way, solves it; any other line calls
 * [onMistake].
 */
@Composable
fun SearchGame(
    run: GameRun,
    answerIds: Set<String>,
    onSolve: (String, String) -> Unit,
    onMistake: (() -> Unit)? = null,
) {
    // Answers are uppercased here and again when matching, so letter case in the questions never
    // affects a match.
    val board = remember(run.id) { WordSearchBoard.create(run.questions.map { it.answer.uppercase() }, run.id.hashCode()) }
    // -1 means no first letter is picked.
    var start by rememberSaveable(run.id) { mutableStateOf(-1) }
    var found by rememberSaveable(run.id) { mutableStateOf(listOf<Int>()) }
    val colors = MaterialTheme.colorScheme

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Sopa de letras 🔎", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("Toca la primera y la última letra de cada palabra en inglés.", style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Unsolved words show only their length, so an answer of five characters reads 5
            // letras; solved ones reveal the answer.
            run.questions.forEach { q ->
                Text(if (q.id in answerIds) "✓ ${q.prompt} · ${q.answer.uppercase()}" else "${q.prompt} · ${q.answer.length} letras",
                    color = if (q.id in answerIds) colors.primary else colors.onSurface, fontWeight = FontWeight.SemiBold)
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            board.letters.indices.chunked(board.size).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    row.forEach { index ->
                        val color = when (index) {
                            // The picked first letter is checked before found, so its colour shows
                            // even on a solved cell.
                            start -> colors.tertiaryContainer
                            in found -> colors.primaryContainer
                            else -> colors.surfaceVariant
                        }
                        Box(
                            Modifier.weight(1f).aspectRatio(1f).background(color, RoundedCornerShape(6.dp)).testTag("search-$index").clickable {
                                if (start < 0) { start = index; return@clickable }
                                val line = board.line(start, index)
                                // Reset before matching, so every second tap ends the selection,
                                // right or wrong.
                                start = -1
                                val word = line?.map { board.letters[it] }?.joinToString("")
                                // Only unsolved questions match, and the first one in run order
                                // wins; reading TAC from T back to C still matches CAT through the
                                // reversed word.
                                val question = run.questions.firstOrNull { q ->
                                    q.id !in answerIds && word != null && q.answer.uppercase() in setOf(word, word.reversed())
                                }
                                // When the board gives no line, word is null, nothing matches and
                                // onMistake runs.
                                if (question != null && line != null) {
                                    // Cells can repeat where solved lines cross; the membership
                                    // tests are unaffected.
                                    found = found + line
                                    onSolve(question.id, question.answer)
                                } else onMistake?.invoke()
                            },
                            contentAlignment = Alignment.Center,
                        ) { Text(board.letters[index].toString(), fontWeight = FontWeight.Bold) }
                    }
                }
            }
        }
    }
}
