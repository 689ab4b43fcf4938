/*
 * Builds a seeded square letter grid, stored row by row in a flat list, hides words on distinct
 * lines, and turns drags into the cells they cover.
 */
package com.caldelia.englishopenjob.domain.game

import kotlin.random.Random

class WordSearchBoard(val size: Int, val letters: List<Char>) {
    /**
     * Null for out-of-range, equal or diagonal ends; otherwise steps 1 along a row or size down a
     * column, so size 6 from 8 to 20 gives [8, 14, 20].
     */
    fun line(from: Int, to: Int): List<Int>? {
        if (from !in letters.indices || to !in letters.indices || from == to) return null
        val sr = from / size
        val sc = from % size
        val er = to / size
        val ec = to % size
        if (sr != er && sc != ec) return null
        val step = if (sr == er) 1 else size
        return (minOf(from, to)..maxOf(from, to) step step).toList()
    }

    companion object {
        fun create(words: List<String>, seed: Int): WordSearchBoard {
            val rng = Random(seed)
            // Size fits the longest word and gives each word its own line; an empty words list
            // throws.
            val targetSize = maxOf(6, words.size, words.maxOf { it.length })
            val grid = MutableList(targetSize * targetSize) { ('A'..'Z').random(rng) }
            val vertical = rng.nextBoolean()
            val lines = (0 until targetSize).shuffled(rng)
            words.forEachIndexed { index, word ->
                val line = lines[index]
                val start = rng.nextInt(targetSize - word.length + 1)
                val placed = if (rng.nextBoolean()) word else word.reversed()
                placed.forEachIndexed { offset, letter ->
                    val coord = start + offset
                    val cell = if (vertical) coord * targetSize + line else line * targetSize + coord
                    grid[cell] = letter
                }
            }
            return WordSearchBoard(targetSize, grid)
        }
    }
}
