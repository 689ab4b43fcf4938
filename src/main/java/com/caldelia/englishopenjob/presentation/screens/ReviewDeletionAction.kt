/*
 * Turns AccountViewModel.reviewDeletion into a () -> Unit callback for screens, keeping only the
 * view model reference.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.AccountViewModel

/**
 * Reviews the account deletion.
 */
internal class ReviewDeletionAction(
    private val viewModel: AccountViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.reviewDeletion()
    }
}
