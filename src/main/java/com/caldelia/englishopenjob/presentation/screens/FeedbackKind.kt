/*
 * Lists three feedback kinds: Hint, Good and Bad.
 */
package com.caldelia.englishopenjob.presentation.screens

enum class FeedbackKind {
    Hint,
    Good,
    Bad,
}
