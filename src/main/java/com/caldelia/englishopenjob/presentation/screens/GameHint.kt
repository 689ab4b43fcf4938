package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.game.GameRun

/** Spends [amount] on a hint for [run]; the spend's result is ignored. */
@Suppress("FunctionNaming")
internal suspend fun gameHint(
    onSpendHint: suspend (String, Int) -> Boolean,
    run: GameRun,
    amount: Int,
) {
    // amount is passed through unchecked, so zero or negative values reach onSpendHint.
    onSpendHint(run.id, amount)
}
