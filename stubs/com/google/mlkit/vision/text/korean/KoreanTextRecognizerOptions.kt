// Stand-in, not ML Kit: KoreanTextRecognizerOptions of com.google.mlkit:text-recognition-korean, which no registry
// serves (see ScriptTextRecognizerOptions). Only Builder().build() is called.
package com.google.mlkit.vision.text.korean

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class KoreanTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions("korean", "ko", TextRecognizerOptionsInterface.LATIN_AND_KOREAN) {
    class Builder {
        fun build() = KoreanTextRecognizerOptions()
    }
}
