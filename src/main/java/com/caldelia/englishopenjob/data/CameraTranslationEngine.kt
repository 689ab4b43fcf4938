/*
 * Runs one camera frame through on-device text recognition, optional language identification and
 * translation. The result pairs each text block with its translation and bounding box.
 * processFrame picks a recognizer by script, drops unusable blocks and resolves the source
 * language from the hint or the identifier. It then either returns the blocks untranslated or
 * translates each one through a per-pair translator whose model is downloaded before first use.
 * Translators, the set of pairs with ready models and an LRU of up to 400 translations persist
 * across frames until close.
 */
package com.caldelia.englishopenjob.data

import android.graphics.Rect
import android.util.LruCache
import com.google.android.gms.tasks.Task
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions
import com.google.mlkit.nl.languageid.LanguageIdentifier
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.Closeable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the Task succeeds, fails or is cancelled. The isActive guards stop a late
 * listener from resuming a coroutine that has already been cancelled. Cancelling the coroutine
 * does not cancel the Task.
 */
internal suspend fun <T> Task<T>.awaitResult(): T =
    suspendCancellableCoroutine { continuation ->
        addOnSuccessListener { result -> if (continuation.isActive) continuation.resume(result) }
        addOnFailureListener { error -> if (continuation.isActive) continuation.resumeWithException(error) }
        addOnCanceledListener { if (continuation.isActive) continuation.cancel() }
    }

/**
 * On-device OCR + language ID + translation (ML Kit).
 *
 * The source language is taken from the hint or auto-detected. A
 * same-language result is shown untranslated.
 */
class CameraTranslationEngine : Closeable {

    // One recognizer per script, indexed by ordinalIndex().
    private val recognizers: List<TextRecognizer> = listOf(
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS),
        TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build()),
        TextRecognition.getClient(DevanagariTextRecognizerOptions.Builder().build()),
        TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build()),
        TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build()),
    )
    /**
     * Identifications below 0.2 confidence come back as "und", which processFrame treats as no
     * detection.
     */
    private val languageIdentifier: LanguageIdentifier = LanguageIdentification.getClient(
        LanguageIdentificationOptions.Builder().setConfidenceThreshold(0.2f).build()
    )

    // Live-mode translators, ready models and translation cache.
    private val liveTranslators = HashMap<String, Translator>()
    /**
     * Holds "source>target" keys, added only after a download succeeds, so a failed download is
     * retried on the next frame.
     */
    private val liveReadyModels = HashSet<String>()
    /**
     * Keys have the form "en>es|EXIT HERE": the pair plus the flattened block text. Past 400
     * entries the least recently used one is evicted.
     */
    private val liveCache = LruCache<String, String>(400)

    /** Live-camera mode: OCR + translate + per-block geometry. */
    suspend fun processFrame(
        image: InputImage,
        uprightWidth: Int,
        uprightHeight: Int,
        script: OcrScript,
        targetTag: String,
        sourceHint: String? = null,
        onDownloading: (Boolean) -> Unit = {},
    ): LiveFrame {
        // The index must match the order of the recognizers list.
        val recognizer = recognizers[script.ordinalIndex()]
        val visionText = recognizer.process(image).awaitResult()

        val blocks = visionText.textBlocks
            .filter { it.boundingBox != null && it.text.count(Char::isLetter) >= 2 }
        if (blocks.isEmpty()) return emptyFrame(uprightWidth, uprightHeight)
        // Detect the source language unless a hint is given.
        val detected = sourceHint ?: run {
            val sample = blocks.joinToString("\n") { it.text }
            val tag = languageIdentifier.identifyLanguage(sample).awaitResult()
            // This return exits processFrame itself, giving blocks with raw text and empty
            // translations.
            if (tag == "und") return plainFrame(blocks, "und", uprightWidth, uprightHeight)
            tag
        }

        // Only the primary subtag is used, so "zh-Hant" becomes "zh". An unsupported code gives an
        // empty frame that still reports the detected tag.
        val sourceLang = TranslateLanguage.fromLanguageTag(detected.substringBefore('-'))
            ?: return emptyFrame(uprightWidth, uprightHeight, detected)
        val target = TranslateLanguage.fromLanguageTag(targetTag)
            ?: return emptyFrame(uprightWidth, uprightHeight, detected)

        if (sourceLang == target) {
            // Same-language text is shown as its own translation.
            return plainFrame(blocks, detected, uprightWidth, uprightHeight, useText = true)
        }

        val translator = liveTranslatorFor(sourceLang, target, onDownloading)
        val out = ArrayList<LiveBlock>(blocks.size)
        for (block in blocks) {
            // Newlines are flattened so the cache key and the translation treat the block as one
            // line: "EXIT\nHERE" becomes "EXIT HERE".
            val text = block.text.replace('\n', ' ').trim()
            val cacheKey = "$sourceLang>$target|$text"
            val translated = liveCache[cacheKey] ?: run {
                val result = translator.translate(text).awaitResult()
                liveCache.put(cacheKey, result)
                result
            }
            // boundingBox was checked non-null by the filter above. Here the block's own Rect is
            // passed, not a copy.
            out.add(LiveBlock(text, translated, block.boundingBox!!))
        }
        return LiveFrame(out, detected, uprightWidth, uprightHeight)
    }

    private fun plainFrame(
        blocks: List<Text.TextBlock>,
        lang: String,
        w: Int,
        h: Int,
        useText: Boolean = false,
    ): LiveFrame = LiveFrame(
        blocks.map {
            val text = if (useText) it.text.replace('\n', ' ').trim() else it.text
            // The Rect copy constructor gives each LiveBlock its own rectangle. The translation is
            // left empty unless useText is set.
            LiveBlock(text, if (useText) text else "", Rect(it.boundingBox!!))
        }, lang, w, h,
    )

    private fun emptyFrame(w: Int, h: Int, lang: String = "und"): LiveFrame =
        LiveFrame(emptyList(), lang, w, h)

    private suspend fun liveTranslatorFor(
        source: String,
        target: String,
        onDownloading: (Boolean) -> Unit,
    ): Translator {
        val key = "$source>$target"
        // The lock covers only lookup and creation, so concurrent frames share one translator per
        // language pair.
        val translator = synchronized(liveTranslators) {
            liveTranslators.getOrPut(key) {
                Translation.getClient(
                    TranslatorOptions.Builder()
                        .setSourceLanguage(source)
                        .setTargetLanguage(target)
                        .build()
                )
            }
        }
        if (key !in liveReadyModels) {
            onDownloading(true)
            try {
                // Default DownloadConditions set no Wi-Fi or charging requirement. The finally
                // block reports false even if the download fails or the coroutine is cancelled.
                translator.downloadModelIfNeeded(DownloadConditions.Builder().build()).awaitResult()
                liveReadyModels.add(key)
            } finally {
                onDownloading(false)
            }
        }
        return translator
    }

    // Index into recognizers for each script.
    private fun OcrScript.ordinalIndex(): Int = when (this) {
        OcrScript.LATIN -> 0
        OcrScript.CHINESE -> 1
        OcrScript.DEVANAGARI -> 2
        OcrScript.JAPANESE -> 3
        OcrScript.KOREAN -> 4
    }

    override fun close() {
        recognizers.forEach { it.close() }
        // Closes every translator created for live mode under the same lock that guards creation.
        synchronized(liveTranslators) { liveTranslators.values.forEach { it.close() } }
        languageIdentifier.close()
    }
}
