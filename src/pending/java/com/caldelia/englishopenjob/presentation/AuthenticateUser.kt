/*
 * Calls register or login on model.repository, chosen by the register flag, and returns the
 * resulting AccountUser.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.model.AccountUser

private class AuthenticateUser(
    private val register: Boolean,
    private val model: AccountViewModel,
    private val address: String,
    private val password: String,
    private val name: String
) {
    suspend operator fun invoke(): AccountUser = if (register) {
        // Only the name is trimmed here.
        model.repository.register(address, password, name.trim())
    } else {
        model.repository.login(address, password)
    }
}
