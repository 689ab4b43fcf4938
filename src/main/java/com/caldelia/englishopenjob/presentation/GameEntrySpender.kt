package com.caldelia.englishopenjob.presentation

/**
 * Arguments reach spendGameEntry in the same order, and its result is returned unchanged.
 */
internal class GameEntrySpender(private val viewModel: LearningViewModel) : suspend (String, Boolean, Int) -> Boolean {
    override suspend fun invoke(p1: String, p2: Boolean, p3: Int): Boolean = viewModel.spendGameEntry(p1, p2, p3)
}
