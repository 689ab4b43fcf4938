/*
 * Immutable value holder with a request id, a purge time kept as text, and grace days.
 */
package com.caldelia.englishopenjob.domain.model

data class DeletionConfirmation(
    val requestId: String,
    val purgeAt: String,
    val gracePeriodDays: Int,
)
