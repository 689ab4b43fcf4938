/*
 * Lets GameViewModel.worlds be passed as a () -> Unit value, with each call forwarded directly.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameWorlds12(
    private val receiver: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.worlds()
    }
}
