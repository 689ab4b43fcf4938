/*
 * Drives text-to-speech, microphone recording and playback of the last recording through one
 * stateful controller. TextToSpeech starts asynchronously, and ready turns true only after init
 * succeeds and configureVoice accepts the language. Until then speak returns false. A recording
 * lives in a temp file in the cache directory, held in audio for playback, until discardRecording,
 * a failed stop or a failed start deletes it. release shuts the speech engine down after stopping
 * everything.
 */
package com.caldelia.englishopenjob.data

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import com.caldelia.englishopenjob.domain.repository.VoiceController
import java.io.File
import java.io.IOException
import java.util.Locale

class AndroidVoiceController(private val context: Context) : VoiceController {
    private var tts: TextToSpeech? = null
    private var ready = false
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    private var audio: File? = null
    private var speechTag: String = "en-US"

    init {
        tts = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) configureVoice()
        }
    }

    override fun language(tag: String) {
        speechTag = tag
        tts?.stop()
        configureVoice()
    }

    private fun configureVoice() {
        val locale = Locale.forLanguageTag(speechTag)
        // setLanguage codes from LANG_AVAILABLE upward mean success. Negative codes such as
        // LANG_NOT_SUPPORTED fail, and a null engine maps to ERROR, which also fails.
        ready = (tts?.setLanguage(locale) ?: TextToSpeech.ERROR) >= TextToSpeech.LANG_AVAILABLE
        // Only offline voices matching the language are accepted
        val chosen: Voice? = tts?.voices?.firstOrNull { voice ->
            voice.locale.language == locale.language && !voice.isNetworkConnectionRequired
        }
        // Having no offline voice for the language overrides a successful setLanguage, so speak
        // stays disabled.
        if (chosen != null) tts?.voice = chosen else ready = false
    }

    override fun speak(text: String, slow: Boolean): Boolean {
        if (!ready) return false
        tts?.setSpeechRate(if (slow) 0.65f else 0.85f)
        // QUEUE_FLUSH cuts off any utterance still playing.
        return tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "brio") == TextToSpeech.SUCCESS
    }

    @Throws(IOException::class)
    override fun record(onLimit: () -> Unit) {
        // Clears any previous recorder, player and file first, so only one recording exists at a
        // time.
        discardRecording()
        val file = File.createTempFile("brio-voice-", ".m4a", context.cacheDir)
        audio = file
        val media = MediaRecorder()
        try {
            media.setAudioSource(MediaRecorder.AudioSource.MIC)
            media.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            media.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            media.setOutputFile(file.absolutePath)
            // After 30000 ms the info listener stops and releases the recorder but keeps the file,
            // so playback still works.
            media.setMaxDuration(30000)
            media.setOnInfoListener { _, code, _ ->
                if (code == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording(); onLimit()
                }
            }
            media.prepare()
            media.start()
        } catch (e: Exception) {
            media.release()
            file.delete(); audio = null
            throw e
        }
        recorder = media
    }

    override fun stopRecording() {
        try {
            recorder?.stop()
        } catch (_: RuntimeException) {
            audio?.delete(); audio = null
        } finally {
            recorder?.release(); recorder = null
        }
    }

    override fun playback(): Boolean {
        val file = audio ?: return false
        // Any previous player is released before a new one prepares synchronously on the caller's
        // thread.
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(file.absolutePath)
            prepare(); start()
        }
        return true
    }

    fun discardRecording() {
        stopRecording()
        player?.release(); player = null
        audio?.delete(); audio = null
    }

    override fun stop() {
        tts?.stop()
        discardRecording()
    }

    override fun release() {
        stop(); tts?.shutdown()
    }
}
