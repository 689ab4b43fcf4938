/*
 * Immutable snapshot of the game screen: available worlds, the current run and reward if any, a
 * loading flag and an optional failure. The defaults describe an empty, idle screen.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.game.GameReward
import com.caldelia.englishopenjob.domain.game.GameRun
import com.caldelia.englishopenjob.domain.game.GameWorld
import com.caldelia.englishopenjob.domain.model.AccountFailure

data class GameUiState(
    val worlds: List<GameWorld> = emptyList(),
    val run: GameRun? = null,
    val reward: GameReward? = null,
    val loading: Boolean = false,
    val error: AccountFailure? = null
)
