/*
 * Passes the track String it receives, unchanged, to selectTrack() on the held LearningViewModel.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

@Suppress("FunctionNaming")
internal class HomeSelectTrack(
    private val receiver: LearningViewModel,
) : (String) -> Unit {
    override fun invoke(track: String) {
        receiver.selectTrack(track)
    }
}
