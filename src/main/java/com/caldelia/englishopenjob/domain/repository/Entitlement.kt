/*
 * Pairs a plan with whether it has been verified; both fields are compared by value.
 */
package com.caldelia.englishopenjob.domain.repository

data class Entitlement(val plan: Plan, val verified: Boolean)
