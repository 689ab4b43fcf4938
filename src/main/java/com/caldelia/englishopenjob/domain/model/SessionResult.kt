/*
 * Immutable result pairing a correct count with a total, tagged by the at string.
 */
package com.caldelia.englishopenjob.domain.model

data class SessionResult(val at: String, val correct: Int, val total: Int)
