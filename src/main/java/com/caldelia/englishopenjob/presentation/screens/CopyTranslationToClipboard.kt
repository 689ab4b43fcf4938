package com.caldelia.englishopenjob.presentation.screens

import android.content.ClipData

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

private suspend fun copyTranslationToClipboard(
    clipboard: Clipboard,
    translation: String,
    original: String,
) {
    // Falls back to the original text when the translation is empty or only whitespace.
    val data = ClipData.newPlainText(
        "EnglishOpenJob",
        translation.ifBlank { original },
    )
    clipboard.setClipEntry(ClipEntry(data))
}
