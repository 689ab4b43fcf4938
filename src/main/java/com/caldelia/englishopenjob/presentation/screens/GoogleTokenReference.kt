package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.model.GoogleChallenge
import com.caldelia.englishopenjob.presentation.GoogleCredentialLauncher

/**
 * Suspending callable that passes a challenge to the launcher and returns its token string.
 */
internal class GoogleTokenReference(private val receiver: GoogleCredentialLauncher) :
    suspend (GoogleChallenge) -> String? {
    override suspend fun invoke(challenge: GoogleChallenge): String? = receiver.token(challenge)
}
