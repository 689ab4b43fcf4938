/*
 * Wraps a GameViewModel as a no-argument callback; each invocation calls advance() on it and does
 * nothing else.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameAdvance23(
    private val receiver: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.advance()
    }
}
