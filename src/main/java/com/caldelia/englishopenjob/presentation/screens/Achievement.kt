package com.caldelia.englishopenjob.presentation.screens

/**
 * An achievement and whether it has been earned.
 */
internal data class Achievement(
    val title: String,
    val earned: Boolean
)
