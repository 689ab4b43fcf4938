/*
 * Holds the learning UI state in a MutableStateFlow, exposed read-only as state, and changes it
 * through update and notify. It also carries the rules and a Mutex that callers take for
 * read-then-write sequences. validateCatalogReferences checks that each id stored in progress
 * exists in a catalog.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.usecase.LearningRules
import com.caldelia.englishopenjob.presentation.LearningUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

class LearningStore {
    var bindingVersion = 0L
    @Volatile var desiredOwner: String? = null
    /**
     * Must be assigned before any call reads rules, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rules: LearningRules
    private val mutable = MutableStateFlow(LearningUiState())
    val state: StateFlow<LearningUiState> = mutable.asStateFlow()
    /**
     * update does not take this mutex; only callers that lock it are serialized against each
     * other.
     */
    val mutex = Mutex()
    fun current(): LearningUiState = mutable.value
    /**
     * MutableStateFlow.update may rerun transform when another update interleaves, so transforms
     * should have no side effects.
     */
    fun update(transform: (LearningUiState) -> LearningUiState) = mutable.update(transform)
    fun notify(message: String) = mutable.update { it.copy(message = message) }
}

/**
 * Throws IllegalArgumentException at the first unresolved id and returns normally otherwise; a
 * null profile or activeSession skips those checks.
 */
fun validateCatalogReferences(progress: Progress, catalog: Catalog) {
    progress.profile?.let { current ->
        require(catalog.tracks.any { it.id == current.track })
        require(catalog.professions.any { it.id == current.profession })
    }
    // Card keys and session ids must be exercise keys, while completed keys must match a lesson
    // id.
    progress.cards.keys.forEach { require(catalog.exercises.containsKey(it)) }
    progress.completed.keys.forEach { require(catalog.lessons.any { lesson -> lesson.id == it }) }
    progress.activeSession?.exerciseIds?.forEach { require(catalog.exercises.containsKey(it)) }
}
