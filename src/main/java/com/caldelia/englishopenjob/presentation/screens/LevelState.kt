package com.caldelia.englishopenjob.presentation.screens

/**
 * A level shows exactly one of these three states at a time.
 */
enum class LevelState {
    Open,
    Done,
    Locked,
}
