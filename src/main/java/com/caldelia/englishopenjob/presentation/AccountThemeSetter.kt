package com.caldelia.englishopenjob.presentation

/**
 * Hands the theme string to the account view model's theme, unchecked.
 */
internal class AccountThemeSetter(private val viewModel: AccountViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.theme(p1)
}
