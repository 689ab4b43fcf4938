/*
 * Holds the grid's size and its cells, listed row by row by CrosswordRules.grid.
 */
package com.caldelia.englishopenjob.domain.game

data class CrosswordGrid(
    val rows: Int,
    val columns: Int,
    val cells: List<CrosswordCell>,
)
