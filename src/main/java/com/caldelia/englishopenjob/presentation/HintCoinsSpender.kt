/*
 * Suspending callback that forwards run id and amount to LearningViewModel.spendHintCoins and
 * returns its Boolean.
 */
package com.caldelia.englishopenjob.presentation

internal class HintCoinsSpender(private val viewModel: LearningViewModel) : suspend (String, Int) -> Boolean {
    override suspend fun invoke(runId: String, amount: Int): Boolean = viewModel.spendHintCoins(runId, amount)
}
