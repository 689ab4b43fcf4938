// Stand-in, not ML Kit: the part shared by the Chinese, Devanagari, Japanese and Korean text recogniser options
// (com.google.mlkit:text-recognition-chinese/-devanagari/-japanese/-korean), which no registry serves. The options
// go to the real TextRecognition.getClient of com.google.mlkit:text-recognition (Latin), which is served. No model
// for these scripts ships here, so they ask for the Google Play services OCR module, as on a device without it.
package com.google.mlkit.vision.text

import java.util.concurrent.Executor

abstract class ScriptTextRecognizerOptions internal constructor(
    private val script: String,
    private val languageHint: String,
    private val languageOption: Int,
) : TextRecognizerOptionsInterface {
    override fun getLoggingEventId() = 0
    override fun getLoggingLanguageOption() = languageOption
    override fun getConfigLabel() = script
    override fun getLanguageHint() = languageHint
    override fun getLoggingLibraryName() = "text-recognition-$script"
    override fun getLoggingLibraryNameForOptionalModule() = "optional-module-text-$script"
    override fun getModuleId() = "com.google.android.gms.vision.ocr"
    override fun getExecutor(): Executor? = null
    override fun getIsThickClient() = false
}
