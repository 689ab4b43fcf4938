/*
 * Holds one lesson: its level, track, optional profession, length in minutes and ordered
 * exercises.
 */
package com.caldelia.englishopenjob.domain.model

data class Lesson(
    val id: String,
    val level: Int,
    val title: String,
    val subtitle: String,
    val track: String,
    val profession: String?,
    val note: String,
    val minutes: Int,
    val exercises: List<Exercise>
)
