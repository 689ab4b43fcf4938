/*
 * Suspending contract for account work: reading the current user, sign-in by password or Google ID
 * token, email confirmation, password recovery, deletion, preferences, billing, checkout and
 * logout. Most sign-in calls return an AccountUser, while register may return null. Several
 * members have defaults, so an implementation only needs to override what it supports. Callers
 * watch invalidations for signals about account state.
 */
package com.caldelia.englishopenjob.domain.repository

import com.caldelia.englishopenjob.domain.model.AccountUser
import com.caldelia.englishopenjob.domain.model.BillingOverview
import com.caldelia.englishopenjob.domain.model.CheckoutVerification
import com.caldelia.englishopenjob.domain.model.DeletionConfirmation
import com.caldelia.englishopenjob.domain.model.DeletionRequested
import com.caldelia.englishopenjob.domain.model.DeletionScope
import com.caldelia.englishopenjob.domain.model.GoogleChallenge
import com.caldelia.englishopenjob.domain.model.PaymentOperation
import com.caldelia.englishopenjob.domain.model.SubscriptionPlans
import kotlinx.coroutines.flow.Flow

interface AccountRepository {
    suspend fun current(): AccountUser?
    suspend fun login(email: String, password: String): AccountUser
    suspend fun register(email: String, password: String, name: String): AccountUser?
    suspend fun confirmEmail(email: String, code: String)
    suspend fun resendEmail(email: String)
    suspend fun recover(email: String)
    suspend fun resetPassword(email: String, code: String, password: String)
    suspend fun googleChallenge(): GoogleChallenge
    suspend fun googleLogin(idToken: String): AccountUser
    /**
     * Phone contact and the three deletion calls throw UnsupportedOperationException unless an
     * implementation overrides them, so callers must handle that exception.
     */
    suspend fun contact(phone: String): AccountUser = throw UnsupportedOperationException()
    suspend fun deletionScope(): DeletionScope = throw UnsupportedOperationException()
    suspend fun requestDeletion(): DeletionRequested = throw UnsupportedOperationException()
    suspend fun confirmDeletion(requestId: String, code: String, acknowledged: Boolean): DeletionConfirmation = throw UnsupportedOperationException()
    suspend fun preferences(name: String, theme: String): AccountUser
    suspend fun billing(): BillingOverview
    suspend fun plans(): SubscriptionPlans
    suspend fun checkout(idempotencyKey: String): PaymentOperation
    /**
     * By default the provider argument is dropped and the call goes to the single-key checkout, so
     * both overloads share one implementation unless this one is overridden.
     */
    suspend fun checkout(idempotencyKey: String, provider: String): PaymentOperation = checkout(idempotencyKey)
    /**
     * The default throws IllegalStateException through error, so only implementations that
     * override it can serve these requests.
     */
    suspend fun playRequest(path: String, body: String?): String = error("Google Play no disponible")
    suspend fun portal(): String
    suspend fun verifyCheckout(sessionId: String): CheckoutVerification
    suspend fun logout()
    /**
     * Access recording and failure reporting default to doing nothing, so they can be called on
     * any implementation.
     */
    suspend fun recordAccess(screen: String) = Unit
    fun reportFailure(failure: Throwable) = Unit
    /**
     * Each emitted Unit only signals an event and carries no data.
     */
    val invalidations: Flow<Unit>
}
