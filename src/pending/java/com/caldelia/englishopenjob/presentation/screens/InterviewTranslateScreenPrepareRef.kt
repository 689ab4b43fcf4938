package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.MutableState

import com.caldelia.englishopenjob.data.InterviewTranslationEngine

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps prepare as a () -> Unit callback; each call launches a new preparation coroutine in scope.
 */
private class InterviewTranslateScreenPrepareRef(
    private val scope: CoroutineScope,
    private val model: MutableState<InterviewModel>,
    private val engine: InterviewTranslationEngine,
) : () -> Unit {
    override fun invoke() {
        prepare(scope, model, engine)
    }
}
