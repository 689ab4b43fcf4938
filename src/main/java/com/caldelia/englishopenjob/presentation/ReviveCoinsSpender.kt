/*
 * Suspending callback passing a run id to LearningViewModel.spendReviveCoins and returning its
 * Boolean.
 */
package com.caldelia.englishopenjob.presentation

internal class ReviveCoinsSpender(private val viewModel: LearningViewModel) : suspend (String) -> Boolean {
    override suspend fun invoke(runId: String): Boolean = viewModel.spendReviveCoins(runId)
}
