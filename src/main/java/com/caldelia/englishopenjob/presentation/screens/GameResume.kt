/*
 * Holds a GameViewModel and calls its resume() each time the object is invoked as a lambda.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.GameViewModel

@Suppress("FunctionNaming")
internal class GameResume(
    private val receiver: GameViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.resume()
    }
}
