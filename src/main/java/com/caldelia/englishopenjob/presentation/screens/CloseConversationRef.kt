/*
 * Function object that closes the current conversation in the given LearningViewModel when
 * invoked.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

internal class CloseConversationRef(private val viewModel: LearningViewModel) : () -> Unit { override fun invoke() = viewModel.closeConversation() }
