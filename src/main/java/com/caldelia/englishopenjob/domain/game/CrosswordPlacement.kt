/*
 * Gives a word's start cell and clue number; "A" runs along the columns, "D" down the rows.
 */
package com.caldelia.englishopenjob.domain.game

data class CrosswordPlacement(
    val number: Int,
    val direction: String,
    val row: Int,
    val column: Int,
)
