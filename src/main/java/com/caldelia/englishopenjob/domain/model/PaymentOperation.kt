/*
 * Record of one payment attempt, identified by id and requestKey, with nullable checkout, error,
 * trace and provider details.
 */
package com.caldelia.englishopenjob.domain.model

data class PaymentOperation(
    val id: String,
    val requestKey: String,
    val status: String,
    val checkoutUrl: String?,
    val errorCode: String?,
    val traceId: String?,
    val createdAt: String,
    val provider: String? = null,
    val providerSessionId: String? = null,
    val reference: String? = null,
)
