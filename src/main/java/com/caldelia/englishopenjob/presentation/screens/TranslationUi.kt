package com.caldelia.englishopenjob.presentation.screens

/**
 * UI state for a translation. [text] null = not yet tried; [failed] = translation error.
 */
internal data class TranslationUi(val text: String? = null, val failed: Boolean = false)
