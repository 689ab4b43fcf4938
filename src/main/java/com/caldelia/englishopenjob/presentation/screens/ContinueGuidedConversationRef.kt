/*
 * Function object that, when invoked, asks the given LearningViewModel to continue the guided
 * conversation.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

internal class ContinueGuidedConversationRef(private val viewModel: LearningViewModel) : () -> Unit { override fun invoke() = viewModel.continueGuidedConversation() }
