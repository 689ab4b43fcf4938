/*
 * Implements (Lesson) -> Unit so that a chosen lesson can be sent to
 * LearningViewModel.startLesson; the Lesson passes through unchanged.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.model.Lesson
import com.caldelia.englishopenjob.presentation.LearningViewModel

@Suppress("FunctionNaming")
internal class HomeStartLesson(
    private val receiver: LearningViewModel,
) : (Lesson) -> Unit {
    override fun invoke(lesson: Lesson) {
        receiver.startLesson(lesson)
    }
}
