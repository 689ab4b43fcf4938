/*
 * Binds the learning view model and four Compose state holders once, so a screen change needs only
 * a single (Screen) -> Unit call that hands all of them to navigate.
 */
package com.caldelia.englishopenjob.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class NavigateHandler(
    private val vm: LearningViewModel,
    private val accountState: State<AccountUiState>,
    private val returnScreenState: MutableState<Screen?>,
    private val loginVisibleState: MutableState<Boolean>,
    private val learningState: State<LearningUiState>,
) : (Screen) -> Unit {
    override fun invoke(screen: Screen) {
        // The holders themselves are passed, so navigate sees their values as of each call, not as
        // of construction.
        navigate(vm, accountState, returnScreenState, loginVisibleState, learningState, screen)
    }
}
