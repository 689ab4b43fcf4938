/*
 * Drives one practice exam through four views picked from state. With no exam, it shows the list
 * of exams, sorted and locked by xp. While index is below the question count, it shows one
 * question at a time. After the last question, it shows either the result per skill or, when
 * review holds a skill, that skill's answers. Answers are kept in order in one IntArray whose size
 * always equals index, so answer i belongs to question i. Speech is switched to American English
 * for as long as the screen is shown.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.ExamSkill
import com.caldelia.englishopenjob.domain.usecase.PracticeExam
import com.caldelia.englishopenjob.domain.usecase.PracticeExams
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.components.Page

/**
 * Exámenes de práctica: la lista (bloqueada por nivel), el examen pregunta a pregunta, el
 * resultado por habilidad con el nivel estimado y el repaso de una habilidad.
 */
@Composable
fun PracticeExamsScreen(xp: Int, voice: VoiceController, languageTag: String, onFinished: () -> Unit) {
    var exam by remember { mutableStateOf<PracticeExam?>(null) }
    // One entry per question reached: either the chosen option index or PracticeExams.SKIPPED.
    var answers by remember { mutableStateOf(IntArray(0)) }
    var index by remember { mutableStateOf(0) }
    var review by remember { mutableStateOf<ExamSkill?>(null) }
    var leaving by remember { mutableStateOf(false) }
    // The exams are in English; the app's speech language comes back on leave.
    DisposableEffect(voice, languageTag) {
        // Re-runs when voice or languageTag changes; the returned reset is what runs on disposal.
        voice.language("en-US")
        VoiceLanguageReset(voice, languageTag)
    }
    val current = exam
    if (current == null) {
        Page("Exámenes", "Tu nivel actual: ${RewardEconomy.level(xp)}") {
            PracticeExam.entries.sortedWith(PracticeExamUnlockComparator(xp)).forEach { entry ->
                val unlocked = entry.isUnlocked(xp)
                // Choosing an exam also resets answers, index and review, so a new attempt never
                // sees the last one's answers; locked cards are disabled.
                Card(
                    onClick = { exam = entry; answers = IntArray(0); index = 0; review = null },
                    enabled = unlocked,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text((if (unlocked) "" else "🔒 ") + entry.title, fontWeight = FontWeight.Bold)
                        Text(entry.description, style = MaterialTheme.typography.bodySmall)
                        if (!unlocked) Text("Se desbloquea en el nivel ${entry.requiredLevel}", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        return
    }
    // Fetched once per exam so the question order stays fixed during an attempt.
    val questions = remember(current) { PracticeExams.questions(current) }
    // Leaves the other fields as they are; they are reset when the next exam is chosen.
    val backToList = { voice.stop(); exam = null }
    val skill = review
    // Questions are checked first, so review can only be reached once every question has an answer
    // or a skip.
    if (index < questions.size) {
        val question = questions[index]
        // IntArray += builds a new array and assigns it, which is what lets the state notice the
        // change.
        val answer = { option: Int ->
            voice.stop()
            answers += option
            index++
        }
        Page(current.title, "Pregunta ${index + 1} de ${questions.size} · ${question.skill.label}") {
            // Shows progress before the current question: the third of ten questions gives 2 / 10
            // = 0.2.
            LinearProgressIndicator(progress = { index.toFloat() / questions.size }, modifier = Modifier.fillMaxWidth())
            // Listening questions are only spoken, never shown: the passage, or the prompt when
            // there is none.
            if (question.skill == ExamSkill.LISTENING) {
                OutlinedButton(onClick = { voice.speak(question.passage ?: question.prompt) }) { Text("🔊 Escuchar") }
            } else {
                question.passage?.let { Card(Modifier.fillMaxWidth()) { Text(it, Modifier.padding(12.dp)) } }
            }
            Text(question.prompt, style = MaterialTheme.typography.titleMedium)
            question.options.forEachIndexed { option, text ->
                OutlinedButton(onClick = { answer(option) }, modifier = Modifier.fillMaxWidth()) { Text(text) }
            }
            // Records SKIPPED and moves on like any answer.
            TextButton(onClick = { answer(PracticeExams.SKIPPED) }) { Text("Continuar sin esta pregunta") }
            // Only opens the confirmation dialog; nothing is lost until the user confirms.
            TextButton(onClick = { leaving = true }) { Text("Salir") }
        }
    } else if (skill != null) {
        Page("Repaso: ${skill.label}") {
            // withIndex keeps each question's place in the full list, so answers[i] still lines up
            // after filtering.
            questions.withIndex().filter { it.value.skill == skill }.forEach { (i, question) ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(question.prompt, fontWeight = FontWeight.SemiBold)
                        // A missing entry, or a value outside the options, shows Sin respuesta.
                        val chosen = answers.getOrNull(i)?.let { question.options.getOrNull(it) } ?: "Sin respuesta"
                        Text("Tu respuesta: $chosen")
                        Text("Respuesta correcta: ${question.options[question.correctOption]}")
                        Text(question.explanation, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            Button(onClick = { review = null }) { Text("Volver al resultado") }
        }
    } else {
        val total = PracticeExams.score(questions, answers)
        // Exams without level bands use the plain estimate, and the others use the banded one by
        // name; either may be null, which asks the user to answer every question.
        val level = if (current.levelBands.isEmpty()) {
            PracticeExams.estimate(questions, answers)
        } else {
            PracticeExams.estimateAdvanced(current, answers)?.name
        }
        Page("Resultado", current.title) {
            Text("${total.correct} de ${total.total} correctas" + (total.percentage?.let { " · $it %" } ?: ""), style = MaterialTheme.typography.titleLarge)
            Text(level?.let { "Nivel estimado: $it" } ?: "Responde todas las preguntas para estimar tu nivel.")
            ExamSkill.entries.forEach { entry ->
                val score = PracticeExams.score(questions, answers, skill = entry)
                // Skills with no questions in this exam get no card.
                if (score.total > 0) {
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("${entry.label}: ${score.correct} de ${score.total}", fontWeight = FontWeight.SemiBold)
                            TextButton(onClick = { review = entry }) { Text("Repasar esta habilidad 🔁") }
                        }
                    }
                }
            }
            Button(onClick = backToList, modifier = Modifier.fillMaxWidth()) { Text("Volver a Exámenes") }
        }
    }
    // Drawn over whichever view is current; confirming drops the attempt and returns to the list.
    if (leaving) {
        AlertDialog(
            onDismissRequest = { leaving = false },
            title = { Text("¿Salir del examen?") },
            text = { Text("Si sales, se perderán las respuestas de este intento.") },
            confirmButton = { TextButton(onClick = { leaving = false; voice.stop(); exam = null }) { Text("Salir") } },
            dismissButton = { TextButton(onClick = { leaving = false }) { Text("Seguir con el examen") } },
        )
    }
}
