/*
 * Forwards a message string to LearningViewModel.notify as a (String) -> Unit callback.
 */
package com.caldelia.englishopenjob.presentation

internal class LearningNotifier(private val viewModel: LearningViewModel) : (String) -> Unit {
    override fun invoke(message: String) = viewModel.notify(message)
}
