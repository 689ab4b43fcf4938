/*
 * Shows the current exercise of the active lesson session and sends the learner's answer back to
 * the view model. LessonScreen finds the session, catalog, profile and current exercise in
 * LearningUiState, then hands input to ExerciseControls. ExerciseControls picks choice buttons,
 * match pairs, word tiles or a text field based on exercise.type. Each control reports the answer
 * string upward through onAnswer, and LessonScreen keeps it in saveable state keyed by session and
 * exercise. Once session.feedback is set, the action button changes from submitting with vm.answer
 * to advancing with vm.nextExercise, and the same feedback drives haptics, the progress bar and an
 * optional walking mascot overlay.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.Answer
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.Exercise
import com.caldelia.englishopenjob.domain.model.LearningLanguage
import com.caldelia.englishopenjob.domain.model.selectedPet
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.Screen
import com.caldelia.englishopenjob.presentation.components.CompanionMood
import com.caldelia.englishopenjob.presentation.components.CompanionSpeech
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.VoicePractice
import com.caldelia.englishopenjob.presentation.components.WalkingMascot
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import com.caldelia.englishopenjob.presentation.theme.rememberAppearance
import kotlin.random.Random

/**
 * Draws nothing unless an active session, a catalog and a profile exist and the id at the current
 * index resolves to a catalog exercise.
 */
@Composable
fun LessonScreen(ui: LearningUiState, vm: LearningViewModel, voice: VoiceController) {
    val session = ui.progress.activeSession ?: return
    val catalog = ui.catalog ?: return
    val profile = ui.progress.profile ?: return
    // getOrNull turns an index past the end of exerciseIds into a null lookup, so the screen
    // returns instead of throwing.
    val exercise = catalog.exercises[session.exerciseIds.getOrNull(session.index)] ?: return
    val pet = selectedPet(profile)
    val feedback = session.feedback
    val expected = vm.rules.expected(exercise)
    // Once the answer is checked, the current exercise counts as done, so the bar advances before
    // the learner taps Continue.
    val feedbackProgress = if (feedback != null) 1 else 0
    // With 10 exercises at index 3 the target is 0.3 before checking and 0.4 after; the divisor is
    // kept at least 1 and the result clamped to 0..1.
    val target = ((session.index + feedbackProgress).toFloat() / session.exerciseIds.size.coerceAtLeast(1))
        .coerceIn(0f, 1f)
    val animatedProgress by animateFloatAsState(target, label = "lessonProgress")
    val haptics = LocalHapticFeedback.current
    // Restarts whenever feedback changes, so haptics fire once per checked answer; the null
    // feedback of a fresh exercise triggers nothing.
    LaunchedEffect(feedback) {
        feedback?.let {
            haptics.performHapticFeedback(
                if (it.correct) HapticFeedbackType.Confirm else HapticFeedbackType.Reject
            )
        }
    }
    val appearance = rememberAppearance()
    // The walking mascot overlay is used only when the appearance mode equals "dynamic".
    val walkingEnabled = appearance.mascotMode == "dynamic"

    // Keying on session and exercise discards the typed answer and overlay state when the exercise
    // changes, so nothing carries over to the next one.
    key(session.id, exercise.id) {
        var answer by rememberSaveable { mutableStateOf("") }
        var walkingFeedback by remember { mutableStateOf<Answer?>(null) }
        // Copies the new feedback into local state that WalkingMascot clears through onFinished,
        // so the overlay appears once per result; while it is shown, CompanionSpeech runs without
        // animation.
        LaunchedEffect(feedback) {
            if (walkingEnabled && feedback != null) walkingFeedback = feedback
        }
        // Given to VoicePractice only for VOICE_INPUT_TYPES, so recognized speech replaces the
        // current answer there.
        val applyAnswer: (String) -> Unit = { candidate ->
            answer = candidate
        }
        // Pronunciation exercises always speak the English sentence; other types prefer
        // exercise.audio and fall back to exercise.en.
        val audio = if (exercise.type == "pronunciation") exercise.en else exercise.audio ?: exercise.en
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The title falls back to "Práctica" for types without a label; the counter is 1-based, so
        // index 2 of 8 reads "3 / 8".
        Page(catalog.typeLabels[exercise.type] ?: "Práctica", "${session.index + 1} / ${session.exerciseIds.size}") {
            LinearProgressIndicator({ animatedProgress }, Modifier.fillMaxWidth())
            // Región viva: los lectores de pantalla anuncian el mensaje de la compañera sin interrumpir.
            Box(Modifier.semantics { liveRegion = LiveRegionMode.Polite }) {
                // Before checking, the prompt is shown; afterwards, the verdict and the pet's
                // line, the expected answer when wrong, then the explanation.
                val message = if (feedback == null) prompt(exercise) else {
                    buildString {
                        if (feedback.correct) append("¡Sí, acertaste! ").append(pet.correctLine)
                        else append("Todavía no. ").append(pet.wrongLine).append("\nRespuesta esperada: ").append(expected).append('.')
                        append('\n').append(exercise.explanation)
                    }
                }
                val mood = if (feedback == null) CompanionMood.IDLE else if (feedback.correct) CompanionMood.CELEBRATE else CompanionMood.SAD
                // Al comprobar, el botón pasa a «Continuar».
                val actionLabel = if (feedback != null) "Continuar →" else "Comprobar"
                // Check stays disabled until the answer has non-blank text, while Continue is
                // always enabled once feedback exists.
                CompanionSpeech(
                    pet = pet,
                    text = message,
                    mood = mood,
                    actionLabel = actionLabel,
                    enabled = feedback != null || answer.isNotBlank(),
                    onAction = { if (feedback != null) vm.nextExercise() else vm.answer(answer) },
                    animated = walkingFeedback == null
                )
            }
            // Match exercises get neither audio nor voice input, since their answer comes only
            // from pairing taps.
            if (exercise.type != "match") {
                if (exercise.type == "pronunciation") PronunciationGuide(exercise.ipa)
                // The speech tag falls back to "en-US" when the catalog has no language.
                VoicePractice(audio, voice, LessonNotifyReference(vm), if (exercise.type in VOICE_INPUT_TYPES) applyAnswer else null, catalog.language?.speechTag ?: "en-US")
            }
            if (exercise.type == "listen") {
                // The transcript starts hidden and its toggle is saved per exercise id.
                var visible by rememberSaveable(exercise.id) { mutableStateOf(false) }
                TextButton({ visible = !visible }) { Text(if (visible) "Ocultar texto" else "No puedo escuchar el audio") }
                if (visible) Text(audio)
            }
            // Controls lock once feedback exists, and the correct answer is passed only then, so
            // choices are marked right or wrong only after checking; the keyboard Done action
            // repeats the Check button's guard.
            ExerciseControls(exercise, catalog, answer, feedback != null, if (feedback != null) expected else null, { if (feedback == null && answer.isNotBlank()) vm.answer(answer) }, { answer = it })
            Text("Equivocarte no te quita vidas. Te ayuda a saber qué repasar.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            TextButton({ vm.navigate(Screen.HOME) }) { Text("Guardar y salir") }
        }
        // La mascota paseante acompaña la retroalimentación por encima de la lección.
        walkingFeedback?.let { completed ->
            val mood = if (completed.correct) CompanionMood.CELEBRATE else CompanionMood.SAD
            // Drawn after Page inside the same Box, so it sits on top of the lesson until
            // onFinished clears walkingFeedback.
            WalkingMascot(
                pet = pet,
                mood = mood,
                feedback = completed,
                onFinished = { walkingFeedback = null },
                modifier = Modifier.fillMaxSize()
            )
        }
        }
    }
}

/**
 * Shows the IPA transcription in a tinted card, or a hint to use the model audio when the exercise
 * has no IPA.
 */
@Composable
private fun PronunciationGuide(ipa: String?) {
    val colors = MaterialTheme.colorScheme
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(18.dp), colors.secondaryContainer, colors.onSecondaryContainer) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Pronunciación aproximada · IPA · inglés estadounidense", style = MaterialTheme.typography.labelLarge)
            Text(ipa ?: "Usa «Escuchar modelo» para oír la frase.", style = MaterialTheme.typography.headlineSmall)
            Text("El signo ˈ marca la sílaba que lleva más fuerza. Escucha a velocidad normal y lenta, y repite. La transcripción compara las palabras; no califica tu acento.", style = MaterialTheme.typography.bodySmall)
        }
    }
}

private fun prompt(e: Exercise) = e.prompt ?: when(e.type) {
    "listen" -> "Escucha y selecciona el significado."
    "pronunciation" -> "Escucha y repite: ${e.en}"
    "error" -> "Corrige la palabra duplicada: ${e.en} ${e.en.substringAfterLast(' ')}"
    "fill" -> "${e.es}\n${e.en.substringBeforeLast(' ')} _____"
    "match" -> "Une cada expresión con su significado."
    "complete-dialogue" -> "${e.es}\n${e.en.substringBeforeLast(' ')} _____"
    "scenario", "dialogue" -> "Tu compañero dice “${e.en}”. ¿Qué está comunicando?"
    "review" -> "Expresa en el idioma elegido: ${e.es}"
    "order" -> "Expresa en el idioma elegido: ${e.es}"
    "interview" -> "Expresa en el idioma elegido: ${e.es}"
    "conversation" -> "Expresa en el idioma elegido: ${e.es}"
    "translate" -> "Expresa en el idioma elegido: ${e.es}"
    else -> "¿Qué significa “${e.en}”?"
}

/**
 * Upper bound on typed answers; the text field truncates every edit, including pasted text, to
 * this many characters.
 */
private const val MAX_ANSWER_LENGTH = 500
/**
 * Types where recognized speech may fill the answer; these match the text-field branch of
 * ExerciseControls.
 */
private val VOICE_INPUT_TYPES = listOf("pronunciation", "conversation", "interview")

/**
 * Chooses the input widget by exercise type, and any type not listed falls through to
 * ChoiceOptions; every branch reports the answer only through onAnswer.
 */
@Composable
internal fun ExerciseControls(exercise: Exercise, catalog: Catalog, answer: String, disabled: Boolean, correctAnswer: String?, onSubmit: () -> Unit, onAnswer: (String) -> Unit) {
    when(exercise.type) {
        "match" -> MatchPairs(exercise, catalog, disabled, onAnswer)
        "complete-dialogue", "review", "fill", "order", "translate" -> WordTiles(exercise, answer, disabled, onAnswer)
        "pronunciation", "interview", "conversation" -> OutlinedTextField(answer, {
            // Limita la longitud de la respuesta escrita.
            onAnswer(it.take(MAX_ANSWER_LENGTH))
        }, Modifier.fillMaxWidth(), enabled = !disabled, label = { Text("Tu respuesta") }, maxLines = 3, supportingText = { Text("${answer.length} / $MAX_ANSWER_LENGTH") }, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), keyboardActions = KeyboardActions(onDone = { onSubmit() }))
        else -> ChoiceOptions(exercise, answer, disabled, correctAnswer, onAnswer)
    }
}

/**
 * Renders one outlined button per option; tapping a button sets the answer to that option's exact
 * text.
 */
@Composable
private fun ChoiceOptions(
    exercise: Exercise,
    answer: String,
    disabled: Boolean,
    correctAnswer: String?,
    onAnswer: (String) -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val options = if (exercise.type == "error" && exercise.solution == null) {
        listOf(exercise.en + " " + exercise.en.substringAfterLast(' '), exercise.en)
    } else {
        exercise.options
    }
    // Con la respuesta correcta revelada se marcan aciertos y errores.
    val showCorrect = correctAnswer != null
    // Baraja estable por ejercicio para que las recomposiciones no mezclen los botones.
    val shuffled = remember(exercise.id, options) { options.shuffled() }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        shuffled.forEach { option ->
            val selected = answer == option
            // Precedence is correct, then wrong, then selected: a selected right option shows ✓, a
            // selected wrong one ✗, and the unselected right one also ✓ after reveal.
            val correct = showCorrect && option == correctAnswer
            val wrong = showCorrect && selected && option != correctAnswer
            val highlighted = correct || wrong || selected
            val containerColor = when { correct -> colors.primaryContainer; wrong -> colors.errorContainer; selected -> colors.secondaryContainer; else -> Color.Transparent }
            val contentColor = when { correct -> colors.onPrimaryContainer; wrong -> colors.onErrorContainer; selected -> colors.onSecondaryContainer; else -> colors.primary }
            val mark = when { correct -> "✓ "; wrong -> "✗ "; selected -> "● "; else -> "" }
            // Buttons are disabled after checking, so the disabled colors repeat the highlight to
            // keep the marks visible.
            val settled = ButtonDefaults.outlinedButtonColors(
                containerColor = containerColor,
                contentColor = contentColor,
                disabledContainerColor = if (highlighted) containerColor else Color.Transparent,
                disabledContentColor = if (highlighted) contentColor else colors.onSurface.copy(alpha = 0.38f)
            )
            OutlinedButton(
                onClick = { onAnswer(option) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp).semantics { this.selected = selected },
                enabled = !disabled,
                colors = settled
            ) {
                Text(mark + option)
            }
        }
    }
}

@Composable
private fun MatchPairs(exercise: Exercise, catalog: Catalog, disabled: Boolean, onAnswer: (String) -> Unit) {
    // Uses up to the first three exercises of the lesson containing this exercise as the pairs, or
    // this exercise alone if none is found; left shows en and right shows es.
    val pairs = remember(exercise.id) {
        catalog.lessons.firstOrNull { lesson -> lesson.exercises.any { it.id == exercise.id } }
            ?.exercises?.take(3)?.takeIf { it.isNotEmpty() } ?: listOf(exercise)
    }
    // Seeded by the id's hash so the order stays stable across recompositions; if the shuffle
    // returns the identity order with more than one item, it is rotated, e.g. [0,1,2] becomes
    // [1,2,0], so the columns never line up directly.
    val rightOrder = remember(exercise.id) {
        val indices = pairs.indices.toList()
        indices.shuffled(Random(exercise.id.hashCode()))
            .let { shuffled ->
                if (shuffled == indices && indices.size > 1) indices.drop(1) + indices.first() else shuffled
            }
    }
    // La selección sobrevive a recomposiciones y a rotaciones: es el progreso del alumno.
    var selectedLeft by rememberSaveable(exercise.id) { mutableStateOf<Int?>(null) }
    // A pair counts as matched only when the left index equals the right index, so one list of
    // indices marks both sides as done.
    var matched by rememberSaveable(exercise.id) { mutableStateOf(listOf<Int>()) }
    // Un fallo es pedagógico, no un bloqueo punitivo: se marca y se continúa.
    var mismatch by rememberSaveable(exercise.id) { mutableStateOf(false) }
    Text("Toca una expresión y luego su significado.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            pairs.forEachIndexed { index, item ->
                PairButton(
                    text = item.en,
                    selected = selectedLeft == index,
                    done = matched.contains(index),
                    enabled = !disabled && !matched.contains(index)
                ) { selectedLeft = index }
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            rightOrder.forEach { rightIndex ->
                PairButton(
                    text = pairs[rightIndex].es,
                    selected = false,
                    done = matched.contains(rightIndex),
                    enabled = !disabled && !matched.contains(rightIndex)
                ) {
                    // A right-side tap does nothing without a left selection; a wrong pick keeps
                    // the left selection and only sets mismatch.
                    val left = selectedLeft
                    if (left != null) {
                        if (left == rightIndex) {
                            val nextMatches = matched + rightIndex
                            matched = nextMatches; selectedLeft = null
                            // The answer is emitted only when every pair is matched: "incorrecto"
                            // if any mismatch happened earlier, otherwise exercise.es.
                            if (nextMatches.size == pairs.size) onAnswer(if (mismatch) "incorrecto" else exercise.es)
                        } else mismatch = true
                    }
                }
            }
        }
    }
    if (mismatch) Text("Esa pareja no coincidía. Continúa; la repasaremos después.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
}

/**
 * Done takes precedence over selected in the shown mark; a selected item uses a filled tonal
 * button instead of an outlined one.
 */
@Composable
private fun PairButton(text: String, selected: Boolean, done: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val shown = when { done -> "✓ $text"; selected -> "● $text"; else -> text }
    val modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).semantics { this.selected = selected }
    if (selected) FilledTonalButton(onClick, modifier, enabled) { Text(shown) }
    else OutlinedButton(onClick, modifier, enabled) { Text(shown) }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WordTiles(exercise: Exercise, answer: String, disabled: Boolean, onAnswer: (String) -> Unit) {
    val colors = MaterialTheme.colorScheme
    // Tiles are the words of the solution (or, for fill types, only the last word of en; otherwise
    // the whole en) plus up to four distinct option words not already in it. They are shuffled
    // with an id-seeded Random so the saved indices below still point to the same words after
    // restore.
    val words = remember(exercise.id) {
        val reference = exercise.solution ?: if (exercise.type in listOf("fill", "complete-dialogue")) exercise.en.substringAfterLast(' ') else exercise.en
        val ordered = reference.split(Regex("\\s+")).filter { it.isNotBlank() }
        val distractors = exercise.options.flatMap { it.split(Regex("\\s+")) }.filter { it.isNotBlank() && it !in ordered }.distinct().take(4)
        (ordered + distractors).shuffled(Random(exercise.id.hashCode()))
    }
    // Stores indices rather than words, so repeated words in the tiles stay distinguishable.
    var selected by rememberSaveable(exercise.id) { mutableStateOf(listOf<Int>()) }
    fun emit(indices: List<Int>) {
        // Guarda la selección y envía la frase formada con las palabras elegidas.
        selected = indices
        // Joins the chosen words in tap order: with words ["report","the","Send"] and selection
        // [2,1,0], the answer becomes "Send the report".
        onAnswer(indices.joinToString(" ") { words[it] })
    }
    Text("Forma tu respuesta tocando las palabras. Toca una palabra elegida para retirarla.", style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
    Surface(
        modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp),
        shape = RoundedCornerShape(12.dp),
        color = colors.surfaceVariant.copy(alpha = 0.4f)
    ) {
        FlowRow(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (selected.isEmpty()) Text("Tu respuesta aparecerá aquí", color = colors.onSurfaceVariant)
            else selected.forEachIndexed { position, index ->
                InputChip(selected = true, onClick = { emit(selected.filterIndexed { i, _ -> i != position }) }, label = { Text(words[index]) }, enabled = !disabled)
            }
        }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        words.forEachIndexed { index, word ->
            OutlinedButton(onClick = { emit(selected + index) }, enabled = !disabled && index !in selected) { Text(word) }
        }
    }
}

/**
 * Preview of an unanswered multiple-choice exercise.
 */
@Preview(showBackground = true)
@Composable
private fun ExerciseControlsPreview() {
    EnglishOpenJobTheme {
        ExerciseControls(exercise = previewExercise, catalog = previewCatalog, answer = "", disabled = false, correctAnswer = null, onSubmit = {}, onAnswer = {})
    }
}

/**
 * Preview after checking, with the chosen answer matching the correct one, so it shows the ✓
 * styling on disabled buttons.
 */
@Preview(showBackground = true, name = "Revelada")
@Composable
private fun ExerciseControlsRevealedPreview() {
    EnglishOpenJobTheme {
        ExerciseControls(exercise = previewExercise, catalog = previewCatalog, answer = "Hola", disabled = true, correctAnswer = "Hola", onSubmit = {}, onAnswer = {})
    }
}

/**
 * Sample data for the previews; its type string is not handled by any listed branch, so
 * ExerciseControls renders ChoiceOptions.
 */
internal val previewExercise = Exercise(
    "ex1",
    "multiple-choice",
    "Hello",
    "Hola",
    "Saludando",
    listOf("Hola", "Adiós", "Gracias"),
    "job",
)

/**
 * An empty catalog apart from a language entry whose speech tag is "en-US".
 */
internal val previewCatalog = Catalog(
    emptyList(),
    emptyList(),
    emptyList(),
    emptyList(),
    emptyList(),
    emptyList(),
    emptyMap(),
    LearningLanguage(
        "en",
        "Inglés",
        "English",
        "en-US",
        "PUBLISHED",
    ),
)
