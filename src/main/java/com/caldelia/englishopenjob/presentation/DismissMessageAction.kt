/*
 * Wraps LearningViewModel.dismissMessage as a no-argument callback object for dismissing messages.
 */
package com.caldelia.englishopenjob.presentation

internal class DismissMessageAction(private val viewModel: LearningViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissMessage()
}
