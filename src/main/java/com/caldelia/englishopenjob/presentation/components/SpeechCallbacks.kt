/*
 * Adapts Android's RecognitionListener to five plain callbacks. Readiness, end of speech, errors
 * and both partial and final transcripts are forwarded, and every other event is ignored.
 */
package com.caldelia.englishopenjob.presentation.components

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer

// Traslada los eventos del reconocedor de voz a callbacks; los eventos que no se usan se ignoran.
internal class SpeechCallbacks(
    private val ready: () -> Unit,
    private val end: () -> Unit,
    private val partial: (String) -> Unit,
    private val result: (String) -> Unit,
    private val failed: (Int) -> Unit
) : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle?) = ready()
    override fun onBeginningOfSpeech() = Unit
    override fun onRmsChanged(rmsdB: Float) = Unit
    override fun onBufferReceived(buffer: ByteArray?) = Unit
    override fun onEndOfSpeech() = end()
    override fun onError(error: Int) = failed(error)
    override fun onPartialResults(results: Bundle?) = partial(transcript(results))
    override fun onResults(results: Bundle?) = result(transcript(results))
    override fun onEvent(eventType: Int, params: Bundle?) = Unit

    /**
     * Takes the first recognition alternative and trims it. It yields an empty string when the
     * bundle, the list or its first entry is missing, so the callbacks never receive null.
     */
    private fun transcript(bundle: Bundle?): String =
        bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.trim().orEmpty()
}
