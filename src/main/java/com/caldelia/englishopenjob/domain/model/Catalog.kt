package com.caldelia.englishopenjob.domain.model

/**
 * If two lessons share an exercise id, exercises keeps only the last one, since associateBy
 * overwrites earlier keys.
 */
data class Catalog(
    val tracks: List<Track>,
    val professions: List<Profession>,
    val levels: List<String>,
    val lessons: List<Lesson>,
    val scenarios: List<Scenario>,
    val story: List<Chapter>,
    val typeLabels: Map<String, String>,
    val language: LearningLanguage? = null,
) {
    /** All exercises of all lessons, keyed by id; rebuilt on every access. */
    val exercises: Map<String, Exercise>
        get() = lessons.flatMap { it.exercises }.associateBy { it.id }
}
