/*
 * Adapts LearningViewModel.preferLocal into a (Boolean) -> Unit callback, so a toggle can pass its
 * new state straight through.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

/**
 * Sets whether local copies are preferred.
 */
internal class PreferLocalAction(private val viewModel: LearningViewModel) : (Boolean) -> Unit {
    override fun invoke(preferLocal: Boolean) {
        viewModel.preferLocal(preferLocal)
    }
}
