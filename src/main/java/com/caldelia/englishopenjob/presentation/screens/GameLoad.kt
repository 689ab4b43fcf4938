/*
 * Invoking this function object calls load() on its GameViewModel; it holds no other state.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameLoad(
    private val receiver: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.load()
    }
}
