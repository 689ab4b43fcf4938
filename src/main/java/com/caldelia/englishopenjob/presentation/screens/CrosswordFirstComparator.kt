package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.game.GameWorld

/** Orders the "crossword" world before every other world. */
@Suppress("FunctionNaming")
class CrosswordFirstComparator : Comparator<GameWorld> {
    /**
     * false sorts before true; non-crossword worlds compare equal, so stable sorts keep their
     * order.
     */
    override fun compare(
        a: GameWorld,
        b: GameWorld,
    ): Int = compareValues(a.id != "crossword", b.id != "crossword")
}
