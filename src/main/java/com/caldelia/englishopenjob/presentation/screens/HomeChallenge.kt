/*
 * A no-argument callback bound to a LearningViewModel; every invocation calls its challenge()
 * method once.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

@Suppress("FunctionNaming")
internal class HomeChallenge(
    private val receiver: LearningViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.challenge()
    }
}
