/*
 * Adapts LearningViewModel.synchronize into a no-argument callback that screens can hold and
 * invoke.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

/**
 * Starts a synchronization.
 */
internal class SynchronizeAction(private val viewModel: LearningViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.synchronize()
    }
}
