/*
 * Holds one daily quest's progress toward its goal, its coin reward and its claim state.
 */
package com.caldelia.englishopenjob.domain.usecase

data class DailyQuest(
    val id: String,
    val title: String,
    val progress: Int,
    val goal: Int,
    val coins: Int,
    val completed: Boolean,
    val claimed: Boolean,
)
