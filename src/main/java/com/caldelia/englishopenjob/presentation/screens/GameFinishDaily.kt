/*
 * A no-argument callback that calls finishDaily() once per invocation on the GameViewModel it was
 * built with.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameFinishDaily(
    private val receiver: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.finishDaily()
    }
}
