/*
 * Four fixed moods as enum constants, ordered IDLE to SAD.
 */
package com.caldelia.englishopenjob.presentation.components

enum class CompanionMood { IDLE, HAPPY, CELEBRATE, SAD }
