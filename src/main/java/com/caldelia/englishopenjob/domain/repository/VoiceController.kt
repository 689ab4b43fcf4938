/*
 * Abstracts speech output, microphone recording and playback; record may throw IOException and
 * calls onLimit when a limit is reached.
 */
package com.caldelia.englishopenjob.domain.repository

import java.io.IOException

interface VoiceController {
    fun speak(text: String, slow: Boolean = false): Boolean
    fun stop()
    fun playback(): Boolean
    @Throws(IOException::class) fun record(onLimit: () -> Unit)
    fun stopRecording()
    fun release()
    fun language(tag: String) {}
}
