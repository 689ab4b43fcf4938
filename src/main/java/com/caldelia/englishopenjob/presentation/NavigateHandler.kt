package com.caldelia.englishopenjob.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Holds the State objects rather than their values, so each navigation is given the holders as
 * they are when it runs.
 */
internal class NavigateHandler(
    private val vm: LearningViewModel,
    private val accountDelegate: State<AccountUiState>,
    private val returnScreenDelegate: MutableState<Screen?>,
    private val loginVisibleDelegate: MutableState<Boolean>,
    private val uiDelegate: State<LearningUiState>,
) : (Screen) -> Unit {
    override fun invoke(screen: Screen) {
        navigate(vm, accountDelegate, returnScreenDelegate, loginVisibleDelegate, uiDelegate, screen)
    }
}
