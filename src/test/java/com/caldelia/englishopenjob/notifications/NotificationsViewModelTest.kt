/*
 * Tests NotificationsViewModel against an in-memory inbox served through
 * HttpNotificationsRepository's request function, with a shared flow that carries incoming pushes
 * by user id. The main dispatcher is replaced by an unconfined test dispatcher, so launched work
 * runs at once and state can be asserted right after each call. ids holds the inbox contents, and
 * gate, when set, suspends every request until it is completed.
 */
package com.caldelia.englishopenjob.notifications

import android.app.Application
import com.caldelia.englishopenjob.notifications.data.HttpNotificationsRepository
import com.caldelia.englishopenjob.notifications.presentation.NotificationsViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsViewModelTest {
    private val ids = mutableListOf(3L, 7L)
    private var gate: CompletableDeferred<Unit>? = null
    /**
     * An extra buffer of one lets tryEmit succeed without waiting for a collector.
     */
    private val incoming = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /** Ana's inbox, all unread; a gate holds the reply back while the test rebinds. */
    private suspend fun serve(path: String, method: String, body: JSONObject?): JSONObject {
        gate?.await()
        // Any path other than the list returns the unread count and the highest id.
        return when (path) {
            "/notifications" -> JSONObject().put("items", JSONArray(ids.map {
                JSONObject().put("id", it).put("title", "Aviso $it").put("body", "Texto").put("route", "path").put("createdAt", "2026-12-16")
            }))
            else -> JSONObject().put("unreadCount", ids.size).put("latestId", ids.max())
        }
    }

    private val model = NotificationsViewModel(HttpNotificationsRepository(::serve, incoming))

    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())
    @After fun reset() = Dispatchers.resetMain()

    @Test
    fun dropsAResultWhoseUserIsNoLongerBound() {
        model.bind("ana")
        // The gate is set after bind, so only requests made from load onward wait.
        gate = CompletableDeferred()
        model.load("ana")
        model.unbind("ana")
        model.bind("luis")
        gate!!.complete(Unit)
        // The first user's held result arrives after the rebind and must be discarded.
        assertEquals("luis", model.state.value.userId)
        assertTrue(model.state.value.items.isEmpty())
    }

    @Test
    fun reloadsWhenANotificationArrivesOrTheServerMoved() {
        model.bind("ana")
        model.load("ana")
        ids += 9L
        // An incoming message for the bound user triggers a reload that picks up the third id.
        incoming.tryEmit("ana")
        assertEquals(3, model.state.value.items.size)

        ids += 12L
        model.reconcile("ana")
        // reconcile reads the summary and takes the newer latest id, 12.
        assertEquals(12L, model.state.value.latestId)
    }
}
