/*
 * Each invoke() runs worlds() on the stored GameViewModel, and the class carries no state beyond
 * it.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameWorlds8(
    private val receiver: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.worlds()
    }
}
