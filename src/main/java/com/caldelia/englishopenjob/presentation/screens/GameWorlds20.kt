/*
 * A function object wrapping a GameViewModel; invoking it calls worlds() and returns nothing.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameWorlds20(
    private val receiver: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.worlds()
    }
}
