/*
 * Carries an authenticated profile and maps it onto the domain AccountUser, adding the theme, role
 * and status that the profile itself lacks.
 */
package com.caldelia.englishopenjob.data.model

import com.caldelia.englishopenjob.domain.model.AccountUser

data class AuthProfileDto(
    val id: String,
    val email: String,
    val displayName: String,
    val emailVerified: Boolean,
    val googleLinked: Boolean,
    val googleName: String?,
    val givenName: String?,
    val familyName: String?,
    val pictureUrl: String?,
    val locale: String?,
    val hostedDomain: String?,
    val phone: String? = null
) {
    /**
     * Role is ADMIN only when roles holds the exact string "ADMIN" (["USER","ADMIN"] gives ADMIN,
     * ["admin"] gives USER); status is always ACTIVE.
     */
    fun toAccountUser(theme: String, roles: List<String>) = AccountUser(
        id = id,
        email = email,
        displayName = displayName,
        role = if ("ADMIN" in roles) "ADMIN" else "USER",
        theme = theme,
        status = "ACTIVE",
        emailVerified = emailVerified,
        googleLinked = googleLinked,
        googleName = googleName,
        givenName = givenName,
        familyName = familyName,
        pictureUrl = pictureUrl,
        locale = locale,
        hostedDomain = hostedDomain,
        phone = phone
    )
}
