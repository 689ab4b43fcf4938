/*
 * Renders a word-ordering exercise for the current question of a GameRun. The question's options
 * appear as tiles in a shuffled order, and the player swaps tiles two taps at a time. A check
 * button then compares the joined phrase with the answer. The tile list holds indices into
 * `options`, not words, so swaps move indices and the text is always read back through q.options.
 * A match is reported through onSolve with the question id and the built phrase, and a mismatch
 * through the optional onMistake.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldelia.englishopenjob.domain.game.GameQuestion
import com.caldelia.englishopenjob.domain.game.GameRun
import kotlin.random.Random

// ═══════════════════════════════════════════════════════════════════════
// Frases revueltas (ordenamiento con intercambio)
// ═══════════════════════════════════════════════════════════════════════

@Composable
fun PhraseGame(run: GameRun, onSolve: (String, String) -> Unit,
               onMistake: (() -> Unit)? = null) {
    // The current question is whichever entry of run.questions has the id queued at run.index;
    // `first` throws if no question carries that id.
    val q = run.questions.first { it.id == run.queue[run.index] }
    // Keying by the question id drops the remembered state below when the question changes, so
    // order, selection and feedback start over for each new question.
    key(q.id) {
        // Orden barajado: cada token marca la posición de `options` que ocupa.
        // La semilla depende de la corrida y la pregunta; si el barajado deja
        // la frase ya ordenada, se rota una posición.
        val initial = remember {
            // The seed is the hash of `run.id + q.id`, so the same run and question always produce
            // the same shuffle, for example after the activity is recreated.
            val perm = q.options.indices
                .shuffled(Random((run.id + q.id).hashCode()))
            val mapped = perm.map { q.options[it] }
            // The comparison is on words, not indices, so an arrangement that already reads
            // correctly is also caught. Rotation moves the first index to the end, e.g. perm
            // [0,1,2] becomes [1,2,0]. A single-word phrase comes out unchanged.
            if (mapped == q.options) perm.drop(1) + perm.first() else perm
        }
        // `initial` only seeds the first composition; afterwards the saved list wins. Each swap
        // assigns a new ArrayList rather than mutating this one, so the state value changes and
        // the tiles recompose.
        var order by rememberSaveable { mutableStateOf(ArrayList(initial)) }
        // -1 means no tile is selected; otherwise it is the slot index of the first tap of a pair.
        var pending by rememberSaveable { mutableIntStateOf(-1) }
        // An empty string means no message is shown.
        var feedback by rememberSaveable { mutableStateOf("") }
        val colors = MaterialTheme.colorScheme

        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Frases revueltas 🧩", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(
                    "Toca dos fichas para intercambiarlas y ordenar la frase en inglés.",
                    style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant,
                )
            }
            // Prompt en tarjeta secundaria
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = colors.secondaryContainer,
                contentColor = colors.onSecondaryContainer,
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text("💬", fontSize = 24.sp)
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Oración objetivo:",
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.onSecondaryContainer.copy(alpha = 0.75f),
                        )
                        Text(
                            "“${q.prompt}”",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                }
            }

            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // slotIdx is the tile's position on screen, and itemIdx is the index into
                // q.options shown in that position.
                order.forEachIndexed { slotIdx, itemIdx ->
                    val isSelected = pending == slotIdx
                    Surface(
                        modifier = Modifier.clickable(role = Role.Button) {
                            // The first tap selects a slot, and the second swaps the two slots.
                            // For example, with order [2,0,1], tapping slot 0 and then slot 2
                            // gives [1,0,2]. Tapping the same tile twice swaps it with itself,
                            // which just deselects it.
                            if (pending < 0) pending = slotIdx
                            else {
                                order = ArrayList(order).also {
                                    val tmp = it[pending]; it[pending] = it[slotIdx]; it[slotIdx] = tmp
                                }
                                pending = -1
                            }
                            // Any tap clears the last check result, so a verdict never stays on
                            // screen for an order that has since changed.
                            feedback = ""
                        },
                        shape = RoundedCornerShape(12.dp),
                        color = if (isSelected) colors.primary else colors.surface,
                        contentColor = if (isSelected) colors.onPrimary else colors.onSurface,
                        shadowElevation = if (isSelected) 6.dp else 2.dp,
                        border = BorderStroke(if (isSelected) 2.dp else 1.dp,
                            if (isSelected) colors.primary else colors.outlineVariant),
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Slots are shown 1-based, so slot 0 is labelled "1.".
                            Text("${slotIdx + 1}.",
                                fontSize = 11.sp, fontWeight = FontWeight.Bold,
                                color = if (isSelected) colors.onPrimary.copy(alpha = 0.8f) else colors.primary)
                            Text(q.options[itemIdx], fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
                            Text("⇄", fontSize = 12.sp,
                                color = if (isSelected) colors.onPrimary.copy(alpha = 0.7f) else colors.onSurfaceVariant.copy(alpha = 0.5f))
                        }
                    }
                }
            }

            // The words are joined with single spaces and compared ignoring case. For example,
            // options ["is","This","fine"] in order [1,0,2] give "This is fine". The answer must
            // therefore split into exactly these tokens separated by single spaces.
            Button(
                onClick = {
                    val result = order.joinToString(" ") { q.options[it] }
                    if (result.equals(q.answer, ignoreCase = true)) {
                        feedback = "¡Excelente! Frase correcta. 🎉"
                        // Each press while the order is correct calls onSolve again with the same
                        // id and phrase.
                        onSolve(q.id, result)
                    } else {
                        feedback = "Aún hay palabras fuera de lugar. Prueba otro orden."
                        onMistake?.invoke()
                    }
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                shape = RoundedCornerShape(14.dp),
            ) { Text("Comprobar frase") }

            // Blank feedback hides the banner, so nothing shows until the first check.
            if (feedback.isNotBlank()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = if (feedback.contains("¡Excelente!")) colors.primaryContainer else colors.errorContainer,
                    contentColor = if (feedback.contains("¡Excelente!")) colors.onPrimaryContainer else colors.onErrorContainer,
                ) {
                    Text(
                        feedback,
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
