package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.game.GameRun
import com.caldelia.englishopenjob.presentation.GameViewModel

/**
 * Spends a revive for [run]; only when the spend succeeds is the run
 * retried with extra lives via [GameViewModel.retryWithExtraLives].
 */
@Suppress("FunctionNaming")
internal suspend fun gameRevive(
    onSpendRevive: suspend (String) -> Boolean,
    run: GameRun,
    vm: GameViewModel,
) {
    val granted = onSpendRevive(run.id)
    // A false result returns silently, so callers get no signal that the revive was refused.
    if (granted) vm.retryWithExtraLives()
}
