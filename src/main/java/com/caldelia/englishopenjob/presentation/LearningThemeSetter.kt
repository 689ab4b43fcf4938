/*
 * Forwards a theme name to LearningViewModel.setTheme as a (String) -> Unit callback.
 */
package com.caldelia.englishopenjob.presentation

internal class LearningThemeSetter(private val viewModel: LearningViewModel) : (String) -> Unit {
    override fun invoke(theme: String) = viewModel.setTheme(theme)
}
