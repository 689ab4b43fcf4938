/*
 * Immutable exercise record; prompt, solution, audio and ipa are optional and default to null when
 * a caller omits them.
 */
package com.caldelia.englishopenjob.domain.model

data class Exercise(
    val id: String,
    val type: String,
    val en: String,
    val es: String,
    val explanation: String,
    val options: List<String>,
    val category: String,
    val prompt: String? = null,
    val solution: String? = null,
    val audio: String? = null,
    val ipa: String? = null
)
