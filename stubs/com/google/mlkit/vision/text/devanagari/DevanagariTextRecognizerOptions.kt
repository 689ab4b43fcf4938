// Stand-in, not ML Kit: DevanagariTextRecognizerOptions of com.google.mlkit:text-recognition-devanagari, which no registry
// serves (see ScriptTextRecognizerOptions). Only Builder().build() is called.
package com.google.mlkit.vision.text.devanagari

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class DevanagariTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions("devanagari", "hi", TextRecognizerOptionsInterface.LATIN_AND_DEVANAGARI) {
    class Builder {
        fun build() = DevanagariTextRecognizerOptions()
    }
}
