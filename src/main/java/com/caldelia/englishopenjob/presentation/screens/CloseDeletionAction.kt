/*
 * Adapts AccountViewModel.closeDeletion into a no-argument callback that screens can invoke,
 * holding only the view model.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.AccountViewModel

/**
 * Closes the deletion flow.
 */
internal class CloseDeletionAction(
    private val viewModel: AccountViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.closeDeletion()
    }
}
