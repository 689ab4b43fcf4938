package com.caldelia.englishopenjob.presentation.components

/** What the rewarded-coin button shows and does now; description is read out in its place. */
data class RewardedCoinAction(
    val label: String,
    val description: String = label,
    val enabled: Boolean = true,
    val busy: Boolean = false,
    val onClick: () -> Unit = {}
)
