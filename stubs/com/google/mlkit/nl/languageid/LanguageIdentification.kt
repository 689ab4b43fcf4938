// Stand-in, not ML Kit: com.google.mlkit:language-id, which no registry serves. Its model is a native Android
// library, so this identifier names no language: every text gets "und" (undetermined), the answer ML Kit gives when
// no language passes the confidence threshold.
package com.google.mlkit.nl.languageid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.Closeable

class LanguageIdentificationOptions private constructor(val confidenceThreshold: Float) {
    class Builder {
        private var threshold = 0.5f
        fun setConfidenceThreshold(value: Float) = apply { threshold = value }
        fun build() = LanguageIdentificationOptions(threshold)
    }
}

class LanguageIdentifier internal constructor(val options: LanguageIdentificationOptions) : Closeable {
    fun identifyLanguage(text: String): Task<String> = Tasks.forResult(UNDETERMINED)
    override fun close() = Unit

    companion object {
        const val UNDETERMINED = "und"
    }
}

object LanguageIdentification {
    @JvmStatic
    fun getClient(options: LanguageIdentificationOptions) = LanguageIdentifier(options)
}
