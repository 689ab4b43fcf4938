/*
 * Lists the color themes, each with a stored code and a Spanish label; fromCode maps a saved code
 * back to a theme.
 */
package com.caldelia.englishopenjob.domain.model

enum class LearningTheme(val code: String, val label: String) {
    FOREST("forest", "Bosque"),
    OCEAN("ocean", "Océano"),
    LAVENDER("lavender", "Lavanda"),
    CORAL("coral", "Coral"),
    NIGHT("night", "Noche"),
    AMBER("amber", "Ámbar"),
    MINT("mint", "Menta"),
    ROSE("rose", "Rosa"),
    INDIGO("indigo", "Índigo");

    companion object {
        /**
         * Matching is exact and case-sensitive, so any unknown code, such as "Ocean", yields
         * FOREST.
         */
        fun fromCode(code: String) = entries.firstOrNull { it.code == code } ?: FOREST
    }
}
