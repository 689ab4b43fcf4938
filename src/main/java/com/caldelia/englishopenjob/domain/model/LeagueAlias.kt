/*
 * Checks league aliases after trimming them and collapsing whitespace runs to single spaces.
 */
package com.caldelia.englishopenjob.domain.model

object LeagueAlias {
    /**
     * A letter or digit first, then 2 to 23 more allowed characters, so 3 to 24 in total.
     */
    private val allowed = Regex("^[\\p{L}\\p{N}][\\p{L}\\p{N} ._-]{2,23}$")

    const val help = "De 3 a 24 caracteres. Usa letras, números, espacio, punto, guion o guion bajo."

    fun normalize(value: String): String = value.trim().replace(Regex("\\s+"), " ")
    /**
     * For example, "  ab  c " normalizes to "ab c" and passes.
     */
    fun isValid(value: String): Boolean = allowed.matches(normalize(value))
}
