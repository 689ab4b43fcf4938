/*
 * Maps each puzzle mode to its world id and question type; forWorld returns the matching mode or
 * null.
 */
package com.caldelia.englishopenjob.domain.game

enum class PuzzleMode(val worldId: String, val questionType: String) {
    MEMORY("memory-match", "memory_pair"),
    SEARCH("word-search", "word_search"),
    PHRASE("phrase-swap", "phrase_swap");

    companion object {
        fun forWorld(id: String) = entries.firstOrNull { it.worldId == id }
    }
}
