package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.game.GameRun

/** Spends [amount] on a hint for [run]; true when the coins were paid. */
@Suppress("FunctionNaming")
internal suspend fun gameHint(
    onSpendHint: suspend (String, Int) -> Boolean,
    run: GameRun,
    amount: Int,
): Boolean {
    // amount is passed through unchecked, so zero or negative values reach onSpendHint.
    return onSpendHint(run.id, amount)
}
