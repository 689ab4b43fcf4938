package com.caldelia.englishopenjob.presentation.components

import com.caldelia.englishopenjob.presentation.Screen

/**
 * Private, so it can be used only within this file.
 */
private data class Destination(
    val screen: Screen,
    val symbol: LearningSymbol,
    val label: String
)
