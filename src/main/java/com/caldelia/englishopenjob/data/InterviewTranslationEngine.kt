/*
 * Translates between English and Spanish with one ML Kit client per direction, keyed by the
 * englishToSpanish flag. Each client is created on first use. Its model is downloaded once, and
 * the direction is then recorded in ready so later calls skip the download. prepare and translate
 * both hold the mutex, so downloads, translations and map updates never overlap. close releases
 * the clients created so far.
 */
package com.caldelia.englishopenjob.data

import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.Closeable

/**
 * Traductor ML Kit entre inglés y español.
 */
class InterviewTranslationEngine : Closeable {

    // Un traductor por dirección; el mutex serializa la preparación y las traducciones.
    private val lock = Mutex()
    private val clients = linkedMapOf<Boolean, Translator>()
    /**
     * A direction is added only after its download succeeds. If the download throws, the next call
     * for that direction tries again.
     */
    private val ready = linkedSetOf<Boolean>()

    /** Descarga los modelos de ambas direcciones y devuelve el traductor español→inglés. */
    suspend fun prepare(): Translator = lock.withLock {
        // The downloads run in order, English to Spanish first. If the first fails, the second is
        // not attempted.
        prepareDirection(true)
        prepareDirection(false)
    }

    suspend fun translate(text: String, englishToSpanish: Boolean): String = lock.withLock {
        val client = prepareDirection(englishToSpanish)
        client.translate(text).awaitResult()
    }

    private suspend fun prepareDirection(englishToSpanish: Boolean): Translator {
        val source = if (englishToSpanish) TranslateLanguage.ENGLISH else TranslateLanguage.SPANISH
        val target = if (englishToSpanish) TranslateLanguage.SPANISH else TranslateLanguage.ENGLISH
        val client = clients.getOrPut(englishToSpanish) {
            Translation.getClient(
                TranslatorOptions.Builder()
                    .setSourceLanguage(source)
                    .setTargetLanguage(target)
                    .build(),
            )
        }
        if (englishToSpanish in ready) return client
        // The default DownloadConditions set no Wi-Fi or charging requirement.
        client.downloadModelIfNeeded(DownloadConditions.Builder().build()).awaitResult()
        ready += englishToSpanish
        return client
    }

    override fun close() {
        // Only directions that have been used have a client here, so close has nothing to release
        // for a direction that was never prepared.
        clients.values.forEach(Translator::close)
    }
}
