/*
 * Forwards each invocation to claim() on the LearningViewModel supplied at construction, as a ()
 * -> Unit value.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

@Suppress("FunctionNaming")
internal class HomeClaim(
    private val receiver: LearningViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.claim()
    }
}
