/*
 * Follows a referral from invitation to claim. The inviter's campaign and enrolment give a share
 * link, the device remembers its code across a logout, and the claim is then tried under the wrong
 * user id and under the right one.
 */
package com.caldelia.englishopenjob.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.domain.model.AccountFailure
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReferralsTest {
    @get:Rule val backend = LocalBackend()
    private val app by lazy { AppContainer(ApplicationProvider.getApplicationContext()) }
    private val referrals by lazy { app.referrals }

    @Test fun aFriendClaimsTheInvitationUnderTheirOwnSessionOnly() = runBlocking {
        val inviter = backend.signUp(app, "host@example.com")
        val campaign = referrals.campaigns(inviter.id).first().getLong("id")
        val link = referrals.enrollment(inviter.id, campaign).getString("shareUrl")
        // remember takes the text after referral= in the share link; the code it keeps is read
        // back from pendingCode after another account signs in.
        assertTrue(referrals.remember(link.substringAfter("referral=")))
        app.account.logout()

        val friend = backend.signUp(app, "friend@example.com", "Luis")
        val code = referrals.pendingCode.value!!
        // The friend's session is active, so a claim made with the inviter's id fails with
        // SESSION_CHANGED.
        val foreign = runCatching { referrals.claim(inviter.id, code) }.exceptionOrNull() as AccountFailure
        assertEquals("SESSION_CHANGED", foreign.code)
        assertEquals("QUALIFIED", referrals.claim(friend.id, code).getString("state"))
    }
}
