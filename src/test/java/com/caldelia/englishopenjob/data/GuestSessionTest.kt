package com.caldelia.englishopenjob.data

import android.app.Application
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
    private val app = AppData()

    @Test fun aGuestIsRegisteredOnceAndRenewedOnlyWhenItsTokenIsRejected() = runBlocking {
        val first = app.guest.register()
        assertEquals(first.token, app.guest.register().token)
        assertEquals(first.token, GuestRegistration(app.context).cachedToken())
        val renewed = app.guest.renewRejected(first.token)
        assertNotEquals(first.token, renewed.token)
        assertEquals(renewed.token, app.guest.renewRejected(first.token).token)
    }
}
