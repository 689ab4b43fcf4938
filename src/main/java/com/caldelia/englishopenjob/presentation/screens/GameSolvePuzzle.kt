/*
 * A two-String callback that passes its id and answer, in that order, to GameViewModel.solvePuzzle
 * without changing them.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameSolvePuzzle(
    private val receiver: GameViewModel,
) : (String, String) -> Unit {
    override fun invoke(
        id: String,
        answer: String,
    ) {
        receiver.solvePuzzle(id, answer)
    }
}
