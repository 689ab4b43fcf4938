// Stand-in, not ML Kit: com.google.mlkit:language-id, which no registry serves. Its model is a native Android
// library, so this identifier names no language: every text gets "und" (undetermined), the answer ML Kit gives when
// no language passes the confidence threshold.
package com.google.mlkit.nl.languageid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.Closeable

class LanguageIdentificationOptions private constructor() {
    class Builder {
        // No language passes any threshold here, so the value changes nothing.
        fun setConfidenceThreshold(value: Float) = this
        fun build() = LanguageIdentificationOptions()
    }
}

class LanguageIdentifier internal constructor() : Closeable {
    fun identifyLanguage(text: String): Task<String> = Tasks.forResult(UNDETERMINED)
    override fun close() = Unit

    companion object {
        const val UNDETERMINED = "und"
    }
}

object LanguageIdentification {
    @JvmStatic
    fun getClient(options: LanguageIdentificationOptions) = LanguageIdentifier()
}
