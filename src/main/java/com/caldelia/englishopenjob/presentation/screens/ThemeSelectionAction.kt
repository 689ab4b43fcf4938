/*
 * Adapts AccountViewModel.theme into a (String) -> Unit callback, passing the chosen theme string
 * through unchanged.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.AccountViewModel

/**
 * Applies the selected theme.
 */
internal class ThemeSelectionAction(private val viewModel: AccountViewModel) : (String) -> Unit {
    override fun invoke(theme: String) {
        viewModel.theme(theme)
    }
}
