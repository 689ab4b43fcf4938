/*
 * Pairs a checkout's confirmation flag and status with the billing overview it yields.
 */
package com.caldelia.englishopenjob.domain.model

data class CheckoutVerification(
    val confirmed: Boolean,
    val status: String,
    val billing: BillingOverview,
)
