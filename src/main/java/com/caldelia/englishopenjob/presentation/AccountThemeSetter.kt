/*
 * Adapts AccountViewModel.theme into a (String) -> Unit callback for passing theme choices.
 */
package com.caldelia.englishopenjob.presentation

internal class AccountThemeSetter(private val viewModel: AccountViewModel) : (String) -> Unit {
    override fun invoke(theme: String) = viewModel.theme(theme)
}
