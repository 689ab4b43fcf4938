package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.presentation.LearningViewModel

/**
 * Callable that passes each text unchanged to the view model's notify.
 */
internal class LessonNotifyReference(private val receiver: LearningViewModel) : (String) -> Unit {
    override fun invoke(text: String) = receiver.notify(text)
}
