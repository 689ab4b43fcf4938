package com.caldelia.englishopenjob.presentation

/**
 * The Int goes to spendHintCoins as given, with no range check here.
 */
internal class HintCoinsSpender(private val viewModel: LearningViewModel) : suspend (String, Int) -> Boolean {
    override suspend fun invoke(p1: String, p2: Int): Boolean = viewModel.spendHintCoins(p1, p2)
}
