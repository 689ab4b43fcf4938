/*
 * Holds an account's profile, role, theme and status, plus optional linked Google identity
 * details; flags default to false and optional fields to null.
 */
package com.caldelia.englishopenjob.domain.model

data class AccountUser(
    val id: String,
    val email: String,
    val displayName: String,
    val role: String,
    val theme: String,
    val status: String,
    val emailVerified: Boolean = false,
    val googleLinked: Boolean = false,
    val googleName: String? = null,
    val givenName: String? = null,
    val familyName: String? = null,
    val pictureUrl: String? = null,
    val locale: String? = null,
    val hostedDomain: String? = null,
    val offline: Boolean = false,
    val phone: String? = null,
)
