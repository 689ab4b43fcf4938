/*
 * Five reactions, each with a fixed duration in milliseconds.
 */
package com.caldelia.englishopenjob.presentation.components

enum class CompanionReaction(val durationMs: Int) {
    GREET(800),
    TAP(540),
    CELEBRATE(640),
    ENCOURAGE(570),
    DANCE(950)
}
