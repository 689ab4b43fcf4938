/*
 * Checks a set of crossword questions and builds the grid that shows them. Each answer is
 * normalized and written letter by letter into a map keyed by (row, column), while start numbers
 * and crossings are checked. The grid then has to be connected and free of stray adjacent letters
 * before cells are produced in row-major order. Letters appear only for solved words. Any broken
 * rule throws IllegalArgumentException through require.
 */
package com.caldelia.englishopenjob.domain.game

import java.text.Normalizer
import java.util.Locale

object CrosswordRules {

    /**
     * NFC joins a base letter and its accent into one character, so it counts as one \p{L} and one
     * cell; Locale.ROOT keeps case mapping the same on every device locale.
     */
    fun normalize(value: String): String =
        Normalizer.normalize(value.trim(), Normalizer.Form.NFC).uppercase(Locale.ROOT)

    fun grid(
        questions: List<GameQuestion>,
        solved: Set<String> = emptySet(),
        activeId: String? = null,
    ): CrosswordGrid {
        require(questions.size in 2..12) { "El crucigrama necesita entre 2 y 12 palabras." }

        // The letters map holds each cell's content, starts maps a cell to its number,
        // numbersToPositions is the reverse map, and ids catches repeated question ids.
        val letters = mutableMapOf<Pair<Int, Int>, Entry>()
        val starts = mutableMapOf<Pair<Int, Int>, Int>()
        val numbersToPositions = mutableMapOf<Int, Pair<Int, Int>>()
        val ids = mutableSetOf<String>()

        questions.forEach { question ->
            val placement = requireNotNull(question.crossword) { "Falta la posición del crucigrama." }
            val answer = normalize(question.answer)
            // ids.add returns false for a repeated id. The prompt must contain exactly one run of
            // three or more underscores.
            require(
                question.type == "crossword" &&
                    placement.direction in listOf("A", "D") &&
                    placement.row >= 0 &&
                    placement.column >= 0 &&
                    placement.number >= 1 &&
                    answer.matches(Regex("\\p{L}{2,16}")) &&
                    ids.add(question.id) &&
                    "_{3,}".toRegex().findAll(question.prompt).count() == 1,
            ) { "La definición del crucigrama es inválida." }

            // A start cell carries one number and each number belongs to one start cell.
            val start = placement.row to placement.column
            // Each getOrElse defaults to the value being checked, so the first use passes. Number
            // 3 at (0,0) and then number 3 at (2,1) fails the second test.
            require(
                starts.getOrElse(start) { placement.number } == placement.number &&
                    numbersToPositions.getOrElse(placement.number) { start } == start,
            ) { "La numeración del crucigrama es inválida." }
            starts[start] = placement.number
            numbersToPositions[placement.number] = start

            answer.forEachIndexed { index, letter ->
                val position = (placement.row + if (placement.direction == "D") index else 0) to
                    (placement.column + if (placement.direction == "A") index else 0)
                // The coordinates are already known to be non-negative, so only the upper bound of
                // 10 needs checking. A "D" word starting at (7,0) with four letters would reach
                // row 10 and fail.
                require(position.first < 10 && position.second < 10) { "Las palabras no cruzan correctamente." }
                val current = letters[position]
                // Shared cells must hold the same letter and be crossed by words of different directions.
                require(
                    current == null ||
                        (
                            current.letter == letter &&
                                placement.direction !in current.directions
                            ),
                ) { "Las palabras no cruzan correctamente." }
                // Merging keeps the ids and directions of every word that passes through the cell.
                letters[position] = Entry(
                    letter = letter,
                    words = (current?.words ?: emptySet()) + question.id,
                    directions = (current?.directions ?: emptySet()) + placement.direction,
                )
            }
        }

        // Spread connectivity from the first word through shared cells.
        val connected = mutableSetOf(questions.first().id)
        // Each pass lets connectivity spread by at least one crossing, so questions.size passes
        // are enough to cover the longest chain.
        repeat(questions.size) { letters.values.filter { it.words.isNotEmpty() }.forEach { entry ->
            if (entry.words.any(connected::contains)) connected += entry.words
        } }
        require(connected.size == questions.size) { "Todas las palabras deben estar conectadas." }
        // Neighbouring letters below or to the right must belong to a common word.
        letters.entries.forEach { (position, entry) ->
            listOf(position.first + 1 to position.second, position.first to position.second + 1).forEach { neighbor ->
                val adjacent = letters[neighbor]
                // Checking only the cells below and to the right still tests each adjacent pair
                // once.
                require(adjacent == null || entry.words.any(adjacent.words::contains)) {
                    "Hay letras contiguas fuera de las palabras definidas."
                }
            }
        }

        // The grid starts at (0,0), so empty leading rows or columns become unused cells.
        val rows = letters.keys.maxOf { it.first } + 1
        val columns = letters.keys.maxOf { it.second } + 1
        // With columns = 5, index 7 gives row 1, column 2.
        val cells = (0 until rows * columns).map { index ->
            val row = index / columns
            val column = index % columns
            val entry = letters[row to column]
            // A crossing cell is filled once either of its words is solved.
            val done = entry?.words.orEmpty().any(solved::contains)
            CrosswordCell(
                row = row,
                column = column,
                used = entry != null,
                number = starts[row to column],
                letter = if (done) entry!!.letter.toString() else "",
                done = done,
                active = entry?.words.orEmpty().any { it == activeId },
            )
        }
        return CrosswordGrid(rows, columns, cells)
    }

    /**
     * Holds the letter in one cell and the ids and directions of the words that cover it.
     */
    private data class Entry(
        val letter: Char,
        val words: Set<String>,
        val directions: Set<String>,
    )
}
