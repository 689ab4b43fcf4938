/*
 * Tests the crossword grid builder and the word-search board. Each crossword word has a number, a
 * direction (A across, D down) and a start row and column, and CrosswordRules.grid either builds
 * the cell grid or fails; refused() turns that failure into a boolean.
 */
package com.caldelia.englishopenjob.domain.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PuzzleBoardsTest {
    private fun word(id: String, answer: String, number: Int, direction: String, row: Int, column: Int, prompt: String = "Pista ___") =
        GameQuestion(id, "crossword", prompt, answer, emptyList(), "", "", crossword = CrosswordPlacement(number, direction, row, column))

    private fun refused(vararg words: GameQuestion) = runCatching { CrosswordRules.grid(words.toList()) }.isFailure

    @Test
    fun crosswordGridNumbersCrossingsAndRevealsSolvedWords() {
        val cat = word("cat", "cat", 1, "A", 0, 0)
        val tea = word("tea", "tea", 2, "D", 0, 2)
        // cat runs across row 0 from column 0, and tea runs down column 2 from row 0; they share
        // the T at (0,2), and the grid is the 3x3 box that holds both.
        val grid = CrosswordRules.grid(listOf(cat, tea), solved = setOf("cat"), activeId = "tea")
        assertEquals(3 to 3, grid.rows to grid.columns)
        val cells = grid.cells.associateBy { it.row to it.column }
        assertEquals(1, cells.getValue(0 to 0).number)
        assertEquals(2, cells.getValue(0 to 2).number)
        assertEquals("CAT", (0..2).joinToString("") { cells.getValue(0 to it).letter })
        // tea is unsolved, so its cells past the shared one show no letter, while the solved cat
        // shows all three.
        assertEquals("", cells.getValue(1 to 2).letter)
        assertEquals(false, cells.getValue(1 to 0).used)
        // Only the cells of the active word, here tea down column 2, are marked active.
        assertEquals(listOf(0 to 2, 1 to 2, 2 to 2), grid.cells.filter { it.active }.map { it.row to it.column })
        // Different letters in a shared cell, words that never meet, touching words, a lone word,
        // a prompt without its blank, a number on two start cells and a word past 10x10 are refused.
        assertTrue(refused(cat, word("tea", "sea", 2, "D", 0, 2)))
        assertTrue(refused(cat, word("dog", "dog", 2, "A", 4, 0)))
        assertTrue(refused(cat, word("ant", "ant", 2, "D", 0, 1), word("cup", "cup", 1, "D", 0, 0)))
        assertTrue(refused(cat))
        assertTrue(refused(cat, word("tea", "tea", 2, "D", 0, 2, prompt = "Sin hueco")))
        assertTrue(refused(cat, word("tea", "tea", 1, "D", 0, 2)))
        assertTrue(refused(cat, word("tea", "teacher", 2, "D", 4, 2)))
    }

    @Test
    fun wordSearchPlacesEveryWordInItsOwnLine() {
        val words = listOf("HELLO", "WORK", "TEAM")
        val board = WordSearchBoard.create(words, 7)
        // The longest word has five letters, and the board comes out 6x6, stored row by row in 36
        // letters.
        assertEquals(6, board.size)
        assertEquals(36, board.letters.size)
        assertTrue(board.letters.all { it in 'A'..'Z' })
        // Each index i yields row i (letters i*6 + column) and column i (letters row*6 + i), and a
        // word counts as found forwards or reversed.
        val lines = (0 until 6).flatMap { i ->
            listOf((0 until 6).map { board.letters[i * 6 + it] }, (0 until 6).map { board.letters[it * 6 + i] })
        }.map { it.joinToString("") }
        words.forEach { w -> assertTrue(w, lines.any { w in it || w.reversed() in it }) }
        assertEquals(9, WordSearchBoard.create(listOf("INTERVIEW", "JOB"), 1).size)
        // Cells 14 and 2 give the column run 2, 8, 14 (step 6) in ascending order; cells 0 and 7
        // are diagonal neighbours, and this board gives null for them.
        assertEquals(listOf(2, 8, 14), board.line(14, 2))
        assertNull(board.line(0, 7))
    }
}
