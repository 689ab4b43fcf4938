package com.caldelia.englishopenjob.data

/**
 * Which script the live reader should recognize, with the label shown for it.
 */
enum class OcrScript(val label: String) {
    /**
     * Labels are written in the script they name, not localized.
     */
    LATIN("Latino"),
    CHINESE("中文"),
    JAPANESE("日本語"),
    KOREAN("한국어"),
    DEVANAGARI("हिन्दी"),
}
