/*
 * Passes each GameReward to GameViewModel.saved; same call as GameRewardSaver, under a separate
 * callback type.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.game.GameReward

internal class ShopRewardSaver(private val viewModel: GameViewModel) : (GameReward) -> Unit {
    override fun invoke(reward: GameReward) = viewModel.saved(reward)
}
