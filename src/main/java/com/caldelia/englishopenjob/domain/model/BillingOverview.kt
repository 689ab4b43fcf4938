/*
 * Groups a subscription's plan, status and period end with its payments and invoices.
 */
package com.caldelia.englishopenjob.domain.model

/**
 * Defaults describe a free, inactive plan with no history.
 */
data class BillingOverview(
    val plan: String = "FREE",
    val status: String = "INACTIVE",
    val periodEnd: String = "",
    val operations: List<PaymentOperation> = emptyList(),
    val invoices: List<SubscriptionInvoice> = emptyList(),
)
