/*
 * Immutable value holder with a request id, an application string, expiry text and grace days.
 */
package com.caldelia.englishopenjob.domain.model

data class DeletionRequested(
    val requestId: String,
    val application: String,
    val expiresAt: String,
    val gracePeriodDays: Int,
)
