/*
 * Renders one Feedback entry of a lazy list as a FeedbackCard, looked up by index.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.caldelia.englishopenjob.domain.model.Feedback

internal class FeedbackItem(private val items: List<Feedback>) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val feedback = items[index]
        // The corrected text joins the assessment and all corrections with spaces and drops blank
        // parts. For example, the assessment "Good" with no corrections gives just "Good".
        FeedbackCard(
            original = feedback.original,
            corrected = listOf(feedback.assessment, feedback.corrections.joinToString(" "))
                .filter(String::isNotBlank).joinToString(" "),
            model = feedback.model,
            tip = feedback.tip,
            vocabulary = feedback.vocabulary,
        )
    }
}
