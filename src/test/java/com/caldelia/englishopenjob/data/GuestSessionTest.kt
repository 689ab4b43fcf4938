/*
 * Checks how GuestRegistration caches its guest: register() reuses one token, a new instance on
 * the same context reads it back, and renewRejected replaces a token only while it is still the
 * current one.
 */
package com.caldelia.englishopenjob.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuestSessionTest {
    @get:Rule val backend = LocalBackend()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val guest = GuestRegistration(context)

    @Test fun aGuestIsRegisteredOnceAndRenewedOnlyWhenItsTokenIsRejected() = runBlocking {
        val first = guest.register()
        assertEquals(first.token, guest.register().token)
        assertEquals(first.token, GuestRegistration(context).cachedToken())
        val renewed = guest.renewRejected(first.token)
        assertNotEquals(first.token, renewed.token)
        // Passing the already replaced token again returns the renewed token, so two callers that
        // saw the same rejection end up with the same new guest.
        assertEquals(renewed.token, guest.renewRejected(first.token).token)
    }
}
