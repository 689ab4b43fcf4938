// Stand-in, not ML Kit: ChineseTextRecognizerOptions of com.google.mlkit:text-recognition-chinese, which no registry
// serves (see ScriptTextRecognizerOptions). Only Builder().build() is called.
package com.google.mlkit.vision.text.chinese

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class ChineseTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions("chinese", "zh", TextRecognizerOptionsInterface.LATIN_AND_CHINESE) {
    class Builder {
        fun build() = ChineseTextRecognizerOptions()
    }
}
