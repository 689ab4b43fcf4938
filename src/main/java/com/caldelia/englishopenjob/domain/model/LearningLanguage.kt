/*
 * Immutable value holding a language's code, names, speech tag and stage.
 */
package com.caldelia.englishopenjob.domain.model

data class LearningLanguage(
    val code: String,
    val name: String,
    val nativeName: String,
    val speechTag: String,
    val stage: String
)
