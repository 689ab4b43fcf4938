/*
 * Wraps AccountViewModel.logout as a no-argument callback object for logging out.
 */
package com.caldelia.englishopenjob.presentation

internal class LogoutAction(private val viewModel: AccountViewModel) : () -> Unit {
    override fun invoke() = viewModel.logout()
}
