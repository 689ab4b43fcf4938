/*
 * Runs a pairs game on a grid of three cards per row. Each question of the run yields a Spanish
 * card and an English card, dealt in an order fixed by the run id. Taps build a pair in turned,
 * and a matching pair is reported through onSolve. Solved state comes back from the caller through
 * answerIds, which decides which cards stay open and locked. A paid peek sets peek, which opens
 * every card until the next tap.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldelia.englishopenjob.domain.game.GameRun
import kotlin.random.Random

/**
 * Coin price passed to onSpendCoins for one peek; the button label shows the same value.
 */
private const val PEEK_COST = 5

// ═══════════════════════════════════════════════════════════════════════
// Memoria (parejas español ↔ inglés)
// ═══════════════════════════════════════════════════════════════════════

/**
 * Each question gives two cards, its Spanish prompt and its English answer, shuffled by the run id.
 * Two turned cards of one question solve it; a wrong pair calls [onMistake] and stays face up until
 * the next tap. [onSpendCoins] pays for a peek at every card and shows them once paid.
 */
@Composable
fun MemoryGame(
    run: GameRun,
    answerIds: Set<String>,
    onSolve: (String, String) -> Unit,
    onSpendCoins: ((Int, () -> Unit) -> Unit)? = null,
    onMistake: (() -> Unit)? = null,
) {
    // Seeding Random with run.id.hashCode() gives the same order each time this runs for a run, so
    // the card indices kept in turned still point at the same cards after the state is restored.
    val cards = remember(run.id) {
        run.questions.flatMap { q ->
            listOf(MemoryCard(q.id, false, q.prompt, wordIcon(q.answer)), MemoryCard(q.id, true, q.answer, wordIcon(q.answer)))
        }.shuffled(Random(run.id.hashCode()))
    }
    // Indices of the face-up unsolved cards, never more than two; keyed on run.id, so a new run
    // starts with none.
    var turned by rememberSaveable(run.id) { mutableStateOf(listOf<Int>()) }
    var peek by rememberSaveable(run.id) { mutableStateOf(false) }
    val colors = MaterialTheme.colorScheme

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Memoria 🧠", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("Encuentra cada palabra en español con su pareja en inglés.", style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
        // Three cards per row: six cards make two full rows, and seven make rows of 3, 3 and 1.
        cards.indices.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { index ->
                    val card = cards[index]
                    // Solved comes only from answerIds, so a matched pair stays open and
                    // untappable only once the caller adds its id.
                    val solved = card.id in answerIds
                    val open = solved || peek || index in turned
                    Surface(
                        modifier = Modifier.weight(1f).aspectRatio(0.9f).testTag("memory-$index").clickable(enabled = !solved) {
                            // Any tap ends a peek.
                            peek = false
                            // A third tap after a full pair starts a new pair.
                            val next = if (turned.size == 2) listOf(index) else if (index in turned) turned else turned + index
                            turned = next
                            // Retapping an open card leaves turned as it was, so one card can
                            // never be paired with itself.
                            if (next.size == 2) {
                                val (a, b) = next.map(cards::get)
                                // A question's id is on its Spanish card and its English card, so
                                // equal ids make a correct pair; onSolve gets the English text
                                // from whichever of the two has english set.
                                if (a.id == b.id) {
                                    onSolve(a.id, if (a.english) a.text else b.text)
                                    // Cleared because the solved pair now stays open through
                                    // answerIds.
                                    turned = emptyList()
                                } else onMistake?.invoke()
                            }
                        },
                        shape = RoundedCornerShape(14.dp),
                        color = if (solved) colors.primaryContainer else if (open) colors.surface else colors.secondary,
                        contentColor = if (open) colors.onSurface else colors.onSecondary,
                        border = BorderStroke(1.dp, colors.outlineVariant),
                    ) {
                        Column(Modifier.padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                            if (open) {
                                Text(card.icon, fontSize = 20.sp)
                                Text(card.text, textAlign = TextAlign.Center, fontWeight = if (card.english) FontWeight.Bold else FontWeight.Normal)
                            } else Text("?", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // Fills a short last row with empty weighted cells so its cards keep the width of
                // a full row.
                repeat(3 - row.size) { Column(Modifier.weight(1f)) {} }
            }
        }
        // Shown only when onSpendCoins is given; the reveal runs as the callback and also drops a
        // half-made pair.
        if (onSpendCoins != null) OutlinedButton(onClick = { onSpendCoins(PEEK_COST) { peek = true; turned = emptyList() } }, modifier = Modifier.fillMaxWidth()) {
            Text("👀 Ver todas las cartas · $PEEK_COST 🪙")
        }
    }
}
