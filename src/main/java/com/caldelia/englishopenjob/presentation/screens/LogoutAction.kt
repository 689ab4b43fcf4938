/*
 * Adapts AccountViewModel.logout into a plain () -> Unit callback that screens can invoke.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.AccountViewModel

/**
 * Logs the user out.
 */
internal class LogoutAction(private val viewModel: AccountViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.logout()
    }
}
