/*
 * Asks the model's repository for a GoogleChallenge and adds no handling of its own.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.model.GoogleChallenge

private class GoogleChallengeRequest(private val model: AccountViewModel) {
    suspend operator fun invoke(): GoogleChallenge = model.repository.googleChallenge()
}
