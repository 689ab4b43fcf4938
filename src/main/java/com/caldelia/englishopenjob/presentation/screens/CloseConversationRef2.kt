/*
 * A second function object that, when invoked, closes the current conversation in the given
 * LearningViewModel.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

internal class CloseConversationRef2(private val viewModel: LearningViewModel) : () -> Unit { override fun invoke() = viewModel.closeConversation() }
