// Stand-in, not ML Kit: com.google.mlkit:translate, which no registry serves. Its models are downloaded from
// Google at run time and run in a native Android library; neither can be had here, so a translator behaves as on
// a device that is offline: the model download fails, and so does a translation, which needs that model.
package com.google.mlkit.nl.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.common.model.DownloadConditions
import java.io.Closeable

object TranslateLanguage {
    const val ENGLISH = "en"
    const val SPANISH = "es"

    // The languages ML Kit translates, by their BCP-47 language code.
    private val supported = setOf(
        "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et", "fa", "fi",
        "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja", "ka", "kn", "ko", "lt",
        "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sq", "sv", "sw", "ta",
        "te", "th", "tl", "tr", "uk", "ur", "vi", "zh",
    )

    @JvmStatic
    fun fromLanguageTag(tag: String): String? = tag.takeIf { it in supported }
}

class TranslatorOptions private constructor(val sourceLanguage: String, val targetLanguage: String) {
    class Builder {
        private var source = ""
        private var target = ""
        fun setSourceLanguage(language: String) = apply { source = language }
        fun setTargetLanguage(language: String) = apply { target = language }
        fun build() = TranslatorOptions(source, target)
    }
}

class Translator internal constructor(val options: TranslatorOptions) : Closeable {
    fun downloadModelIfNeeded(conditions: DownloadConditions): Task<Void> = Tasks.forException(offline())
    fun translate(text: String): Task<String> = Tasks.forException(offline())
    override fun close() = Unit

    private fun offline() = MlKitException(
        "Translation model ${options.sourceLanguage}>${options.targetLanguage} could not be downloaded: no network.",
        MlKitException.NETWORK_ISSUE,
    )
}

object Translation {
    @JvmStatic
    fun getClient(options: TranslatorOptions) = Translator(options)
}
