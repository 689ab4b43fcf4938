/*
 * Passes each GameReward it receives to GameViewModel.saved, exposing that call as a plain
 * callback.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.game.GameReward

internal class GameRewardSaver(private val viewModel: GameViewModel) : (GameReward) -> Unit {
    override fun invoke(reward: GameReward) = viewModel.saved(reward)
}
