/*
 * Wraps LearningViewModel.retryCatalog as a no-argument callback object for retrying the catalog.
 */
package com.caldelia.englishopenjob.presentation

internal class RetryCatalogAction(private val viewModel: LearningViewModel) : () -> Unit {
    override fun invoke() = viewModel.retryCatalog()
}
