package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.Progress

/**
 * Throws IllegalArgumentException at the first reference missing from the catalog; a null profile
 * or null session skips those checks.
 */
fun validateCatalogReferences(progress: Progress, catalog: Catalog) {
    progress.profile?.let { current ->
        require(catalog.tracks.any { it.id == current.track })
        require(catalog.professions.any { it.id == current.profession })
    }
    progress.cards.keys.forEach { require(catalog.exercises.containsKey(it)) }
    progress.completed.keys.forEach { require(catalog.lessons.any { lesson -> lesson.id == it }) }
    progress.activeSession?.exerciseIds?.forEach { require(catalog.exercises.containsKey(it)) }
}
