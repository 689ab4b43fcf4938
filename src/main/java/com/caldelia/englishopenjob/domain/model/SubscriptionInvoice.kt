/*
 * Immutable invoice data holding amountMinor as a Long and a hostedUrl that may be null.
 */
package com.caldelia.englishopenjob.domain.model

data class SubscriptionInvoice(val id: String, val amountMinor: Long, val currency: String, val status: String, val hostedUrl: String?)
