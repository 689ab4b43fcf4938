/*
 * Holds a single immutable snapshot of account state for the presentation layer: the user, billing
 * and plan data, progress flags, failures, a message, a checkout URL and deletion details.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.AccountUser
import com.caldelia.englishopenjob.domain.model.BillingOverview
import com.caldelia.englishopenjob.domain.model.DeletionRequested
import com.caldelia.englishopenjob.domain.model.DeletionScope
import com.caldelia.englishopenjob.domain.model.SubscriptionPlans

/**
 * A state built with no arguments has checking set to true and every other field null or false.
 * The data class copy function yields a changed snapshot and leaves the original unchanged.
 */
data class AccountUiState(
    val user: AccountUser? = null,
    val billing: BillingOverview? = null,
    val plans: SubscriptionPlans? = null,
    val loading: Boolean = false,
    val googleStage: String? = null,
    val error: AccountFailure? = null,
    val message: String? = null,
    val checkoutUrl: String? = null,
    val checking: Boolean = true,
    val sessionError: AccountFailure? = null,
    val registrationPending: Boolean = false,
    val paymentReturned: Boolean = false,
    val deletionScope: DeletionScope? = null,
    val deletionRequest: DeletionRequested? = null,
)
