/*
 * Suspending callback that forwards world, daily flag and bonus lives to
 * LearningViewModel.spendGameEntry and returns its Boolean result unchanged.
 */
package com.caldelia.englishopenjob.presentation

internal class GameEntrySpender(private val viewModel: LearningViewModel) : suspend (String, Boolean, Int) -> Boolean {
    override suspend fun invoke(world: String, daily: Boolean, bonusLives: Int): Boolean = viewModel.spendGameEntry(world, daily, bonusLives)
}
