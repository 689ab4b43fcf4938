/*
 * Collects a free-text suggestion from a signed-in user, passes it to a caller-supplied suspend
 * submitter, and then shows a success or failure card. SuggestionsScreen owns six remembered
 * states and passes them by reference to submitSuggestion. That function runs in a coroutine from
 * the composition's scope and writes the outcome back into those states. The click handler sets
 * the id, timestamp and sending flag before launching, and submitSuggestion clears sending when it
 * finishes. An id survives failed retries of unchanged text, so the submitter can recognise a
 * repeated send.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.MutableState
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.branding.EnglishOpenJobLogo
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.Panel
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Returns nothing and reports its result only by writing into the screen's states.
 */
private suspend fun submitSuggestion(
    submit: suspend (id: String, createdAtIso: String, suggestion: String) -> Boolean,
    id: MutableState<String>,
    createdAt: MutableState<String>,
    draft: MutableState<String>,
    sent: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    sending: MutableState<Boolean>,
) {
    try {
        val ok = submit(
            id.value,
            createdAt.value,
            draft.value,
        )
        // A false return counts as a failure just like a thrown exception, so failed ends up as
        // the negation of ok.
        sent.value = ok
        failed.value = !sent.value
        if (sent.value) {
            // Clear the form only after a successful submission.
            draft.value = ""
            // Emptying the id makes the next click create a fresh UUID instead of reusing the one
            // just accepted.
            id.value = ""
        }
    } catch (ce: CancellationException) {
        // Rethrown so that cancellation, for example when the screen leaves composition,
        // propagates instead of being shown as a failed send.
        throw ce
    } catch (_: Exception) {
        failed.value = true
    } finally {
        // Runs on success, failure and cancellation alike, so the send button is re-enabled after
        // every attempt.
        sending.value = false
    }
}

/**
 * The suggestions box. Locked, it asks to sign in; unlocked, each send gets a fresh id and
 * timestamp and goes through submitSuggestion.
 */
@Composable
fun SuggestionsScreen(
    unlocked: Boolean,
    onOpenAccount: () -> Unit,
    onSubmit: suspend (id: String, createdAtIso: String, suggestion: String) -> Boolean,
) {
    // Coroutines launched from this scope are cancelled when this composable leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // An empty value means no id yet; it is filled on click and cleared by a successful send or by
    // editing the text.
    val id = remember { mutableStateOf("") }
    val createdAt = remember { mutableStateOf("") }
    val draft = remember { mutableStateOf("") }
    val sent = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val sending = remember { mutableStateOf(false) }
    Page("Sugerencias", "Ayúdanos a mejorar EnglishOpenJob.") {
        if (!unlocked) {
            Panel {
                Text("Inicia sesión para enviar sugerencias.")
                Button(onClick = onOpenAccount) { Text("Iniciar sesión") }
            }
        } else {
            Panel {
                // Editing the text clears the id and hides the success card, while an
                // onValueChange carrying identical text keeps the id. For example, a failed send
                // of "more quizzes" that is retried untouched reuses its UUID.
                OutlinedTextField(
                    value = draft.value,
                    onValueChange = { if (it != draft.value) id.value = ""; draft.value = it; sent.value = false },
                    label = { Text("¿Qué mejorarías?") },
                    placeholder = { Text("Ej. Más prácticas de entrevistas, nuevas mascotas…") },
                    modifier = Modifier.fillMaxWidth()
                )
                // Disabled for blank or whitespace-only drafts and while a send is in flight,
                // which keeps a second coroutine from racing on the same states.
                Button(
                    onClick = {
                        // A retry of the same text keeps its id; a new text gets a new one.
                        if (id.value.isEmpty()) id.value = UUID.randomUUID().toString()
                        createdAt.value = Instant.now().toString()
                        sending.value = true
                        failed.value = false
                        scope.launch { submitSuggestion(onSubmit, id, createdAt, draft, sent, failed, sending) }
                    },
                    enabled = draft.value.isNotBlank() && !sending.value,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Enviar sugerencia") }
            }
            // After a submit, failed is set to the opposite of sent, so that attempt's outcome
            // shows only one of these two cards.
            AnimatedVisibility(sent.value) { StatusCard("Gracias. Tu sugerencia quedó guardada.", false) }
            AnimatedVisibility(failed.value) {
                StatusCard("No se pudo confirmar el envío. Tu texto sigue aquí para reintentar.", true)
            }
        }
        // Shown in both the locked and unlocked states.
        Card(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                EnglishOpenJobLogo(Modifier.size(48.dp))
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("EnglishOpenJob", style = MaterialTheme.typography.titleLarge)
                    Text(
                        "Versión 1.0.4 · Acme Studio",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * The error flag selects the error container colour pair; otherwise the primary container pair is
 * used.
 */
@Composable
private fun StatusCard(text: String, error: Boolean) {
    val colors = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = if (error) colors.errorContainer else colors.primaryContainer,
        contentColor = if (error) colors.onErrorContainer else colors.onPrimaryContainer,
    ) { Text(text, modifier = Modifier.padding(12.dp)) }
}
