/*
 * Immutable plan data with a payments flag, the premium PlanPrice and a providers list that
 * defaults to null.
 */
package com.caldelia.englishopenjob.domain.model

data class SubscriptionPlans(val paymentsEnabled: Boolean, val premium: PlanPrice, val providers: List<String>? = null)
