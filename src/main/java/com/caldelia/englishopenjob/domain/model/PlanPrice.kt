/*
 * A plan price: a Long amount, a currency string and a nullable interval.
 */
package com.caldelia.englishopenjob.domain.model

data class PlanPrice(
    val priceMinor: Long,
    val currency: String,
    val interval: String?,
)
