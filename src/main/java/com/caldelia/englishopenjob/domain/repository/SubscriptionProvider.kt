/*
 * Contract for reading and buying an entitlement, either call possibly returning null.
 */
package com.caldelia.englishopenjob.domain.repository

interface SubscriptionProvider {
    suspend fun entitlement(): Entitlement?
    suspend fun purchase(): Entitlement?
}
