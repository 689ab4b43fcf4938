/*
 * Runs the practice sessions on the talk screen: guided scenario conversations, interviews built
 * from a just-finished lesson or from CV text, and AI-coached interviews. startInterview and
 * startCvInterview build a Scenario, switch to Screen.TALK and pass it to beginConversation.
 * beginConversation orders the steps, charges for the session and publishes a ConversationState
 * while holding store.mutex. sendMessage marks the turn pending under the lock and computes the
 * reply outside it. It then takes the lock again to append messages, pick the next unused question
 * and, on completion, record the session and save progress. A store.bindingVersion captured before
 * each launch is checked at every stage, so results from an older binding are dropped.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.ConversationRecord
import com.caldelia.englishopenjob.domain.model.InterviewExchange
import com.caldelia.englishopenjob.domain.model.Scenario
import com.caldelia.englishopenjob.domain.repository.ConversationProvider
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import com.caldelia.englishopenjob.domain.usecase.CvInterview
import com.caldelia.englishopenjob.domain.usecase.InterviewEvaluation
import com.caldelia.englishopenjob.domain.usecase.InterviewQuestions
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.ChatMessage
import com.caldelia.englishopenjob.presentation.ConversationState
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.Screen

import java.time.Instant

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Los dos simulacros con continuidad entre turnos: la conversación según la
 * guía del catálogo y el entrenador de entrevista con IA. Lo compartido entra
 * inyectado: el almacén, el repositorio y el alcance para las llamadas
 * suspendidas que lanza.
 */
internal class ConversationCoordinator(
    private val store: LearningStore,
    private val repository: ProgressRepository,
    private val conversationProvider: ConversationProvider,
    private val scope: CoroutineScope,
) {
    /**
     * La última entrevista empezada (escenario y pregunta de apertura). Al
     * barajar las preguntas se evita abrir otra vez con la misma.
     */
    private var lastInterviewOpening: Pair<String, String>? = null

    /** Si el entrenador con IA está disponible. */
    suspend fun coachAvailable(): Boolean = conversationProvider.coachAvailable()

    /** Empieza el simulacro con su primera pregunta. */
    fun beginConversation(scenario: Scenario, coached: Boolean = false) {
        // Una guía corrupta (pasos mal formados) no debe llegar a indexarse.
        if (scenario.steps.any { it.size < 3 } || scenario.steps.isEmpty()) {
            // Exits silently with no notification. The empty check matters because
            // prepared.steps.first() below would throw on an empty list.
            return
        }
        // Captured before the launch and compared twice: inside the lock and again after the save.
        // A start that began under an older binding is then abandoned instead of landing in the
        // new one.
        val bindingVersion = store.bindingVersion
        scope.launch {
            store.mutex.withLock {
                // State is read only after the mutex is held, so the guards below see any
                // conversation set by an earlier launch.
                val state = store.current()
                if (bindingVersion != store.bindingVersion) {
                    return@withLock
                }
                // A second tap while a start is in flight waits on the mutex, then finds
                // conversation already set and does nothing.
                if (state.screen != Screen.TALK || state.loading || state.recoveryRequired || state.conversation != null) {
                    return@withLock
                }
                // The language comes from the scenario first, then from the catalog language, then
                // defaults to "en".
                val language = scenario.language ?: state.catalog?.language?.code ?: "en"
                val orderedSteps = if (InterviewQuestions.isInterview(scenario.id)) {
                    // For interviews, the question list is first completed for the language and
                    // then shuffled.
                    var questions = InterviewQuestions.complete(scenario.steps, language).shuffled()
                    // This rotates only when the same scenario id would open with the same
                    // question text again. For example, [A,B,C] with a last opening of (id, A)
                    // becomes [B,C,A]. A single-question list is left as is.
                    if (questions.size > 1 && lastInterviewOpening == scenario.id to questions.first()[0]) {
                        questions = questions.drop(1) + listOf(questions.first())
                    }
                    questions
                } else {
                    // Guided scenarios keep their order and drop later steps whose normalized
                    // question repeats an earlier one.
                    scenario.steps.distinctBy { InterviewEvaluation.normalized(it[0]) }
                }
                // Coached sessions are capped, so a list of 14 questions becomes 10. The resolved
                // language is stored on the scenario, and sendMessage reads it first.
                val prepared = scenario.copy(
                    steps = if (coached) orderedSteps.take(COACH_TURNS) else orderedSteps,
                    language = language,
                )
                // The transcript opens with the first prepared question as a non-user message.
                // sendMessage relies on this question-then-answer alternation.
                val started = ConversationState(
                    scenario = prepared,
                    messages = listOf(ChatMessage(user = false, text = prepared.steps.first()[0])),
                    coached = coached,
                )
                try {
                    // Cobra el simulacro al empezar; solo se guarda si el progreso cambió.
                    val progress = if (coached) {
                        // The charge uses started.id, so each started conversation is charged under
                        // its own id.
                        RewardEconomy.spendAiInterview(state.progress, started.id, store.rules.today())
                    } else {
                        // Both branches charge under started.id, and the result depends on today's
                        // date from the store rules.
                        RewardEconomy.spendConversation(state.progress, started.id, store.rules.today())
                    }
                    if (progress != state.progress) {
                        // The save happens before the binding is rechecked, so a binding change
                        // during the save leaves the charge persisted but the state untouched.
                        repository.save(progress)
                    }
                    if (bindingVersion != store.bindingVersion) {
                        return@withLock
                    }
                    // The opening is remembered only after a successful charge, so a failed start
                    // does not affect the next shuffle.
                    if (InterviewQuestions.isInterview(scenario.id)) {
                        lastInterviewOpening = scenario.id to prepared.steps.first()[0]
                    }
                    // The progress written here comes from the state read at the start of the
                    // lock.
                    store.update { current -> current.copy(progress = progress, conversation = started) }
                } catch (cause: CancellationException) {
                    // Cancellation is rethrown so that it ends the coroutine instead of being
                    // shown as a start failure.
                    throw cause
                } catch (cause: Exception) {
                    // No conversation is set on failure, so the screen stays open and another
                    // start can be tried.
                    store.notify(cause.message ?: "No se pudo iniciar la conversación.")
                }
            }
        }
    }

    fun closeConversation() {
        // This clears the session even while a reply is pending. sendMessage's id check then
        // discards the late reply.
        store.update { it.copy(conversation = null) }
    }

    /** Tras un fallo del entrenador, seguir con la guía sin IA. */
    fun continueGuided() {
        store.update { current ->
            val conversation = current.conversation
            // This only acts after a coach error with no reply in flight. With coached false, the
            // next sendMessage takes the local reply path over the same steps.
            if (conversation == null || conversation.coachError == null || conversation.replyPending) {
                current
            } else {
                current.copy(conversation = conversation.copy(coached = false, coachError = null))
            }
        }
    }

    /** Aparta la sugerencia de entrevista sin empezarla. */
    fun dismissInterviewSuggestion() {
        // This clears only the suggestion and leaves the screen unchanged.
        store.update { it.copy(interviewLessonId = null) }
    }

    /**
     * Entrevista guiada sobre la lección recién completada: hasta diez
     * ejercicios al azar como preguntas, con su respuesta modelo y su
     * explicación como pista.
     */
    fun startInterview() {
        // An interview suggestion, the catalog and a matching lesson are all required. If any is
        // missing, the method returns without notifying.
        val completedId = store.current().interviewLessonId ?: return
        val state = store.current()
        val catalog = state.catalog ?: return
        val lesson = catalog.lessons.firstOrNull { it.id == completedId } ?: return
        val languageName = catalog.language?.name ?: "inglés"
        // Picks up to COACH_TURNS exercises at random. Fewer exercises give a shorter interview.
        val selectedExercises = lesson.exercises.shuffled().take(COACH_TURNS)
        // Each step is a triple of [question, model answer, hint]. sendMessage reads indices 0, 1
        // and 2 of these triples when evaluating guided answers.
        val steps = selectedExercises.map { exercise ->
            listOf(
                exercise.prompt ?: "«${exercise.es}» — ahora dilo en $languageName",
                exercise.en,
                exercise.explanation.ifBlank { "Intenta decir: ${exercise.en}" },
            )
        }
        // Only a lesson with no exercises reaches this branch.
        if (steps.isEmpty()) {
            store.notify("Esta lección no tiene contenido para entrevistar.")
            return
        }
        // Up to three distinct categories, in their first-seen order, are listed in the intro.
        val categories = lesson.exercises.map { it.category }.distinct().take(3).joinToString(", ")
        // The prefixed id marks the session as an interview. On completion, sendMessage strips the
        // prefix and uses the lesson id as the reward key.
        val scenario = Scenario(
            id = "$INTERVIEW_SCENARIO_PREFIX$completedId",
            title = "Entrevista · ${lesson.title}",
            icon = "🎤",
            intro = "Pon a prueba lo aprendido en «${lesson.title}»: $categories",
            steps = steps,
        )
        // The screen must be TALK before beginConversation's coroutine checks it. Because this
        // update runs synchronously, it always precedes that check.
        store.update { it.copy(screen = Screen.TALK, interviewLessonId = null) }
        // Lesson interviews are never coached, so they are charged through spendConversation.
        beginConversation(scenario, coached = false)
    }

    /** Genera preguntas de entrevista a partir del texto del CV y empieza a practicarlas. */
    fun startCvInterview(cvText: String) {
        // Without a catalog the call returns silently. Blank text, by contrast, is reported to the
        // user.
        val catalog = store.current().catalog ?: return
        if (cvText.isBlank()) {
            store.notify("No encontré suficiente texto en el CV para generar preguntas.")
            return
        }
        val language = catalog.language?.code ?: "en"
        val languageName = catalog.language?.name ?: "inglés"
        // The CV items carry a question, a model answer and a hint, mapped into the same triple
        // shape used by lesson interviews.
        val items = CvInterview.itemsFromCv(cvText, languageName, language)
        // The same trimmed CV text always yields the same digest. Repeated CV interviews therefore
        // share one scenario id for opening rotation and the reward key. A negative hash gives a
        // leading minus sign, such as "-1a".
        val digest = cvText.trim().hashCode().toString(16)
        val scenario = Scenario(
            id = "${INTERVIEW_SCENARIO_PREFIX}cv-$digest",
            title = "Entrevista con tu CV",
            icon = "📄",
            intro = "Preguntas generadas a partir de tu currículum. Practica tus respuestas en ${catalog.language?.name ?: "inglés"}.",
            steps = items.map { listOf(it.question, it.model, it.hint) },
            language = language,
        )
        // As in startInterview, the screen switch must precede beginConversation.
        store.update { it.copy(screen = Screen.TALK, interviewLessonId = null) }
        beginConversation(scenario, coached = false)
    }

    /**
     * Envía la respuesta al turno actual. La conversación se marca como
     * pendiente bajo el cerrojo; la réplica se calcula fuera y el resultado
     * solo se aplica si la conversación sigue siendo la misma.
     */
    fun sendMessage(answer: String) {
        // These checks use a snapshot taken outside the lock. They are repeated inside it before
        // anything changes.
        val state = store.current()
        val conversation = state.conversation ?: return
        val bindingVersion = store.bindingVersion
        // The answer is trimmed and cut to 500 characters before the blank check. An answer of
        // only spaces is ignored.
        val text = answer.trim().take(MAX_ANSWER_LENGTH)
        if (text.isBlank() || state.busy || conversation.replyPending) {
            return
        }

        scope.launch {
            // The lock block returns the conversation snapshot that the rest of the coroutine
            // works from. return@launch leaves the coroutine entirely.
            val pending = store.mutex.withLock {
                val current = store.current().conversation
                // Matching id and turn make a double send, or an answer to a question that has
                // since changed, do nothing.
                if (current == null || bindingVersion != store.bindingVersion || current.id != conversation.id ||
                    current.turn != conversation.turn || current.done || current.replyPending || store.current().busy
                ) {
                    return@launch
                }
                // With replyPending set, further sends and continueGuided are refused until a
                // result or an error clears it.
                store.update { existing -> existing.copy(conversation = current.copy(coachError = null, replyPending = true)) }
                current
            }
            try {
                // Transcripción con la respuesta nueva; el entrenador la recibe en pares pregunta/respuesta.
                val afterAnswer = pending.messages + ChatMessage(user = true, text = text)
                // The last message is the question on screen, because every completed turn ends by
                // appending the next question.
                val currentQuestion = pending.messages.last().text
                val reply = if (pending.coached) {
                    // This relies on alternating messages. [Q1, A1, Q2, A2] becomes two exchanges,
                    // each truncated to the stored length limits.
                    val exchanges = afterAnswer.chunked(2).map { pair ->
                        InterviewExchange(
                            question = pair[0].text.take(MAX_STORED_QUESTION_LENGTH),
                            answer = pair[1].text.take(MAX_ANSWER_LENGTH),
                        )
                    }
                    val language = pending.scenario.language ?: state.catalog?.language?.code ?: "en"
                    val level = state.progress.profile?.level ?: 0
                    // With 10 steps, turn 9 gives 10 >= 10, so the coach is told that this answer
                    // ends the interview.
                    val willFinish = pending.turn + 1 >= pending.scenario.steps.size
                    conversationProvider.coach(state.accountId, pending.scenario, language, level, exchanges, willFinish)
                } else {
                    val localReply = conversationProvider.reply(pending.scenario, pending.turn, text)
                    // When no step has the shown question, the model and hint passed to the
                    // evaluation are empty strings.
                    val matchingStep = pending.scenario.steps.firstOrNull { it[0] == currentQuestion }
                    // Si la pregunta mostrada no es la del turno, se evalúa con su propio paso.
                    if (pending.scenario.steps[pending.turn][0] != currentQuestion) {
                        localReply.copy(
                            feedback = InterviewEvaluation.guided(
                                currentQuestion,
                                matchingStep?.get(1).orEmpty(),
                                matchingStep?.get(2).orEmpty(),
                                text,
                                pending.scenario.language ?: "en",
                            ),
                        )
                    } else {
                        localReply
                    }
                }
                // All earlier user answers are compared with the new one. A non-null result from
                // insufficient replaces the reply's feedback for this turn.
                val previousAnswers = pending.messages.filter { it.user }.map { it.text }
                val visibleFeedback = InterviewEvaluation.insufficient(text, previousAnswers) ?: reply.feedback
                // Feedback accumulates one entry per answered turn across the whole session.
                val feedback = pending.feedback + visibleFeedback
                // Las preguntas ya hechas no se repiten: si la sugerida ya
                // salió o falta, se toma el primer paso de la guía aún no usado.
                val usedQuestions = pending.messages.filter { !it.user }.map { InterviewEvaluation.normalized(it.text) }.toSet()
                // A suggested question is used only if it has not been asked yet, compared after
                // normalization.
                val nextQuestion = if (reply.done) {
                    null
                } else {
                    reply.question
                        ?.takeUnless { InterviewEvaluation.normalized(it) in usedQuestions }
                        ?: pending.scenario.steps.firstOrNull { InterviewEvaluation.normalized(it[0]) !in usedQuestions }?.get(0)
                }
                // The session also ends when the reply is not done but every step has already been
                // asked.
                val complete = reply.done || nextQuestion == null
                val report = if (complete) InterviewEvaluation.report(feedback, reply.report) else null

                store.mutex.withLock {
                    // Taking the lock again, the result is dropped if the binding changed or the
                    // conversation was closed or replaced meanwhile.
                    if (bindingVersion != store.bindingVersion || store.current().conversation?.id != pending.id) {
                        return@launch
                    }
                    val nextTurn = pending.turn + 1
                    val updatedMessages = afterAnswer + listOfNotNull(nextQuestion?.let { ChatMessage(user = false, text = it) })
                    val updated = pending.copy(
                        turn = nextTurn,
                        messages = updatedMessages,
                        feedback = feedback,
                        done = complete,
                        coachError = null,
                        replyPending = false,
                        report = report,
                    )
                    // Progress is read inside the lock rather than from the earlier snapshot, so
                    // changes saved in between are kept.
                    var updatedProgress = store.current().progress
                    if (updated.done) {
                        updatedProgress = updatedProgress.copy(
                            conversationCount = maxOf(updatedProgress.conversationCount, updatedProgress.conversations.size) + 1,
                            conversations = (updatedProgress.conversations + ConversationRecord(
                                id = pending.scenario.id,
                                at = Instant.now().toString(),
                                feedback = updated.feedback,
                                report = updated.report,
                            )).takeLast(50),
                        )
                        // Las entrevistas otorgan su recompensa al terminar.
                        if (pending.scenario.id.startsWith(INTERVIEW_SCENARIO_PREFIX)) {
                            // The grant key is the id without its prefix, either a lesson id or
                            // "cv-" plus the digest.
                            updatedProgress = RewardEconomy.interviewGrant(
                                updatedProgress,
                                pending.scenario.id.removePrefix(INTERVIEW_SCENARIO_PREFIX),
                                store.rules.today(),
                            )
                        }
                        // Progress is saved only when the session ends. If the save fails, control
                        // goes to the catch below.
                        repository.save(updatedProgress)
                    }
                    // The binding is rechecked after the save. The conversation is replaced only
                    // if the same session is still open.
                    if (bindingVersion == store.bindingVersion) {
                        store.update { current ->
                            current.copy(
                                progress = updatedProgress,
                                conversation = if (current.conversation?.id == pending.id) updated else current.conversation,
                            )
                        }
                    }
                }
            } catch (cause: CancellationException) {
                // Cancellation is rethrown so it is never shown to the user as an error.
                throw cause
            } catch (cause: Exception) {
                // Errors are ignored once the binding or the open conversation has changed.
                if (bindingVersion == store.bindingVersion && store.current().conversation?.id == pending.id) {
                    if (pending.coached) {
                        // The coach error is kept on the conversation instead of being sent as a
                        // notification. That is the state continueGuided requires.
                        val message = (cause as? AccountFailure)?.message ?: "No se pudo continuar el simulacro."
                        store.update { current ->
                            current.copy(conversation = pending.copy(coachError = message, replyPending = false))
                        }
                    } else {
                        // The guided path restores the pending snapshot with replyPending cleared,
                        // so the same turn can be answered again.
                        store.update { current ->
                            current.copy(conversation = pending.copy(replyPending = false))
                        }
                        store.notify(cause.message ?: "No se pudo continuar la conversación.")
                    }
                }
            }
        }
    }

    private companion object {
        /** Preguntas como máximo en una entrevista con IA y en la de una lección. */
        const val COACH_TURNS = 10
        /**
         * This limit caps the typed answer and each answer sent to the coach.
         */
        const val MAX_ANSWER_LENGTH = 500
        /**
         * This limit caps each question text sent to the coach.
         */
        const val MAX_STORED_QUESTION_LENGTH = 600
        /**
         * Shared by lesson and CV interviews. sendMessage uses it to detect interviews and derive
         * reward keys.
         */
        const val INTERVIEW_SCENARIO_PREFIX = "interview:"
    }
}
