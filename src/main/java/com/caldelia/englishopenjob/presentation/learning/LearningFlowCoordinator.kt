/*
 * Drives a practice session from request to results, with all shared state kept in store. Session
 * requests build a session through store.rules and either commit it with writer on the LESSON
 * screen or, when one is already active, park it as pendingSession until confirmSession decides.
 * answer and nextExercise then advance the active session. nextExercise runs on scope under
 * store.mutex and saves through repository. On the last exercise it switches to RESULTS and
 * launches sync.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.model.Exercise
import com.caldelia.englishopenjob.domain.model.Lesson
import com.caldelia.englishopenjob.domain.repository.LearningSync
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import com.caldelia.englishopenjob.presentation.Screen
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class LearningFlowCoordinator(
    private val store: LearningStore,
    private val repository: ProgressRepository,
    private val sync: LearningSync,
    private val scope: CoroutineScope,
    private val writer: ProgressWriter
) {
    fun requestSession(id: String, exercises: List<Exercise>, mode: String = "lesson") {
        // An empty set shows a message instead of starting a session; returning notify's Unit
        // result ends the method.
        if (exercises.isEmpty()) return store.notify("No hay expresiones pendientes.")
        val session = store.rules.session(id, exercises, mode)
        // An active session is never replaced directly; the new one waits in pendingSession for
        // confirmSession.
        if (store.current().progress.activeSession != null) {
            store.update { it.copy(pendingSession = session) }
            return
        }
        writer.commit(Screen.LESSON) { it.copy(activeSession = session) }
    }

    fun confirmSession(accepted: Boolean) {
        val pending = store.current().pendingSession
        // pendingSession is cleared whether accepted or not, so a repeated call finds null and
        // commits nothing.
        store.update { it.copy(pendingSession = null) }
        if (accepted && pending != null) writer.commit(Screen.LESSON) { it.copy(activeSession = pending) }
    }

    fun startLesson(lesson: Lesson) {
        val progress = store.current().progress
        if (!store.rules.available(progress, lesson)) return store.notify("Completa el paso anterior.")
        requestSession(lesson.id, store.rules.practiceSet(lesson, progress))
    }

    fun answer(answer: String) {
        // Without an active session the progress is passed through unchanged.
        writer.commit { progress -> progress.activeSession?.let { progress.copy(activeSession = store.rules.answer(it, answer)) } ?: progress }
    }

    fun nextExercise() {
        scope.launch {
            // Holding the mutex serializes advances, so two quick taps cannot both read the same
            // index and skip an exercise.
            store.mutex.withLock {
                val progress = store.current().progress
                val session = progress.activeSession ?: return@launch
                // Advancing only happens once the current exercise has feedback, meaning it was
                // answered.
                if (session.feedback == null) return@launch
                try {
                    // For example, with 5 exerciseIds lastIndex is 4, so the session completes
                    // once index 4 has feedback; from index 2 it moves to 3 with feedback cleared.
                    if (session.index == session.exerciseIds.lastIndex) {
                        val completion = store.rules.complete(progress, session)
                        // Saving before updating state means a failed save leaves the UI state as
                        // it was and shows the error message instead.
                        repository.save(completion.progress)
                        // An interview is offered only for lesson mode and only if no conversation
                        // with id "interview:" plus the lessonId exists yet.
                        val unlockInterview = session.mode == "lesson" && completion.progress.conversations.none { it.id == "interview:${session.lessonId}" }
                        store.update { it.copy(progress = completion.progress, screen = Screen.RESULTS, result = completion, interviewLessonId = if (unlockInterview) session.lessonId else null) }
                        // Sync runs in its own coroutine, so it does not hold the mutex or delay
                        // the results screen.
                        scope.launch { sync.sync() }
                    } else {
                        val next = progress.copy(activeSession = session.copy(index = session.index + 1, feedback = null))
                        repository.save(next); store.update { it.copy(progress = next) }
                    }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) { store.notify(error.message ?: "No se pudo guardar. Inténtalo de nuevo.") }
            }
        }
    }

    fun challenge() = requestSession("daily", store.rules.dailyPractice(store.current().progress), "challenge")
    fun placement() = requestSession("placement", store.rules.placementPractice(store.current().progress), "placement")
    fun review(due: Boolean, category: String = "Todo") = requestSession("review", (if (due) store.rules.due(store.current().progress) else store.rules.errors(store.current().progress)).filter { category == "Todo" || it.category == category }.take(10), "review")
}
