package com.caldelia.sdk.core

/**
 * A guest session issued by Auth for one installation; [expiresAt] is epoch milliseconds, or null
 * when Auth gave no end.
 */
data class GuestCredential(val token: String, val expiresAt: Long? = null)
