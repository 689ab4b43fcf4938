/*
 * Adapts LearningViewModel.removeOffline into a no-argument callback, holding no state beyond the
 * view model.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

/**
 * Removes offline content.
 */
internal class RemoveOfflineAction(private val viewModel: LearningViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.removeOffline()
    }
}
