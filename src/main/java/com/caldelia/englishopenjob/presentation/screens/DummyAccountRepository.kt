/*
 * Implements AccountRepository with fixed results so screens can be built without a backend.
 * Queries return null, empty or zeroed models, and void operations do nothing. login, googleLogin
 * and preferences throw IllegalStateException through error, so any preview path that calls them
 * fails.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.model.AccountUser
import com.caldelia.englishopenjob.domain.model.BillingOverview
import com.caldelia.englishopenjob.domain.model.CheckoutVerification
import com.caldelia.englishopenjob.domain.model.GoogleChallenge
import com.caldelia.englishopenjob.domain.model.PaymentOperation
import com.caldelia.englishopenjob.domain.model.PlanPrice
import com.caldelia.englishopenjob.domain.model.SubscriptionPlans
import com.caldelia.englishopenjob.domain.repository.AccountRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * No-op repository for previews.
 */
internal class DummyAccountRepository : AccountRepository {
    /**
     * Collectors complete at once and never receive an invalidation.
     */
    override val invalidations: Flow<Unit> = emptyFlow()
    override suspend fun current(): AccountUser? = null
    /**
     * error throws IllegalStateException with an empty message; googleLogin and preferences behave
     * the same way.
     */
    override suspend fun login(email: String, password: String) = error("")
    override suspend fun googleChallenge(): GoogleChallenge = GoogleChallenge("", "")
    override suspend fun googleLogin(idToken: String) = error("")
    /**
     * Returns null instead of throwing, unlike login.
     */
    override suspend fun register(email: String, password: String, name: String) = null
    override suspend fun confirmEmail(email: String, code: String) = Unit
    override suspend fun resendEmail(email: String) = Unit
    override suspend fun recover(email: String) = Unit
    override suspend fun resetPassword(email: String, code: String, password: String) = Unit
    override suspend fun logout() = Unit
    override suspend fun billing(): BillingOverview = BillingOverview()
    /**
     * A zero amount in USD with its optional field null, the first flag false and the last
     * argument null.
     */
    override suspend fun plans(): SubscriptionPlans =
        SubscriptionPlans(false, PlanPrice(0, "USD", null), null)

    override suspend fun preferences(name: String, theme: String) = error("")
    override suspend fun checkout(idempotencyKey: String): PaymentOperation =
        PaymentOperation("", "", "", null, null, null, "")
    override suspend fun verifyCheckout(sessionId: String): CheckoutVerification =
        CheckoutVerification(false, "", BillingOverview())
    /**
     * Returns an empty string rather than any portal address.
     */
    override suspend fun portal(): String = ""
}
