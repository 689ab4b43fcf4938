/*
 * Turns AccountViewModel.requestDeletion into a () -> Unit callback for screens, keeping only the
 * view model reference.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.AccountViewModel

/**
 * Requests account deletion.
 */
internal class RequestDeletionAction(
    private val viewModel: AccountViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.requestDeletion()
    }
}
