/*
 * The callback form of GameViewModel.mistake: every invoke() calls mistake() once on the stored
 * receiver.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameMistake(
    private val receiver: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.mistake()
    }
}
