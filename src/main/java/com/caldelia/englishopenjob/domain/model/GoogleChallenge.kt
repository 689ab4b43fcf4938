/*
 * Immutable pair of a client id and a nonce string.
 */
package com.caldelia.englishopenjob.domain.model

data class GoogleChallenge(
    val clientId: String,
    val nonce: String
)
