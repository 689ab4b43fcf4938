// Stand-in, not ML Kit: JapaneseTextRecognizerOptions of com.google.mlkit:text-recognition-japanese, which no registry
// serves (see ScriptTextRecognizerOptions). Only Builder().build() is called.
package com.google.mlkit.vision.text.japanese

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class JapaneseTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions("japanese", "ja", TextRecognizerOptionsInterface.LATIN_AND_JAPANESE) {
    class Builder {
        fun build() = JapaneseTextRecognizerOptions()
    }
}
