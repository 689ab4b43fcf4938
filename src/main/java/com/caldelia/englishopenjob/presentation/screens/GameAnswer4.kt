/*
 * Implements (String) -> Unit by forwarding the given answer, as is, to the receiver's answer
 * method.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameAnswer4(
    private val receiver: GameViewModel,
) : (String) -> Unit {
    override fun invoke(answer: String) {
        receiver.answer(answer)
    }
}
