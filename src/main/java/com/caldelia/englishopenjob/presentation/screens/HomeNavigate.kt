/*
 * Takes a Screen and hands it straight to LearningViewModel.navigate; the wrapper itself makes no
 * navigation decisions.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.Screen

@Suppress("FunctionNaming")
internal class HomeNavigate(
    private val receiver: LearningViewModel,
) : (Screen) -> Unit {
    override fun invoke(screen: Screen) {
        receiver.navigate(screen)
    }
}
