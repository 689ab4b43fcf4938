/*
 * Adapts LearningViewModel.downloadOffline into a plain () -> Unit callback, so a screen can
 * trigger it without referencing the view model.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

/**
 * Downloads learning content for offline use.
 */
internal class DownloadOfflineAction(private val viewModel: LearningViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.downloadOffline()
    }
}
