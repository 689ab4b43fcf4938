/*
 * Subscription provider where purchase always throws IllegalStateException through error with a
 * Spanish message, and entitlement always returns the FREE plan with false.
 */
package com.caldelia.englishopenjob.data

import com.caldelia.englishopenjob.domain.repository.Entitlement
import com.caldelia.englishopenjob.domain.repository.Plan
import com.caldelia.englishopenjob.domain.repository.SubscriptionProvider

class UnavailableSubscriptions : SubscriptionProvider {
    override suspend fun purchase(): Entitlement =
        error("Las suscripciones todavía no están disponibles.")
    override suspend fun entitlement() = Entitlement(Plan.FREE, false)
}
