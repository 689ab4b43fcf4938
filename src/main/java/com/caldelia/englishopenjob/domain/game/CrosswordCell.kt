/*
 * Describes one grid square by position, use, start number, shown letter and solved or active
 * flags.
 */
package com.caldelia.englishopenjob.domain.game

data class CrosswordCell(
    val row: Int,
    val column: Int,
    val used: Boolean,
    val number: Int? = null,
    val letter: String = "",
    val done: Boolean = false,
    val active: Boolean = false,
)
