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
    private val inboxes = mutableMapOf("ana" to mutableListOf(3L, 7L))
    private var signedIn = "ana"
    private var read = 0L
    private var gate: CompletableDeferred<Unit>? = null
    private val incoming = MutableSharedFlow<String>(extraBufferCapacity = 1)

    private suspend fun serve(path: String, method: String, body: JSONObject?): JSONObject {
        gate?.await()
        val ids = inboxes.getValue(signedIn)
        if (method == "POST") read = body!!.getLong("throughId")
        val unread = ids.count { it > read }
        return when (path) {
            "/notifications" -> JSONObject().put("items", JSONArray(ids.map {
                JSONObject().put("id", it).put("title", "Aviso $it").put("body", "Texto").put("route", "path").put("createdAt", "2026-12-16").put("read", it <= read)
            }))
            else -> JSONObject().put("unreadCount", unread).put("latestId", ids.max())
        }
    }

    private val model = NotificationsViewModel(HttpNotificationsRepository(::serve, incoming))

    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())
    @After fun reset() = Dispatchers.resetMain()

    @Test
    fun loadsTheBoundUsersInboxAndMarkingReadLowersTheUnreadCount() {
        model.bind("ana")
        model.load("ana")
        assertEquals(listOf("Aviso 3", "Aviso 7"), model.state.value.items.map { it.title })
        assertEquals(2L, model.state.value.unreadCount)

        model.markRead("ana", 3)
        assertEquals(1L, model.state.value.unreadCount)
        assertEquals(listOf(true, false), model.state.value.items.map { it.read })
    }

    @Test
    fun dropsAResultWhoseUserIsNoLongerBound() {
        model.bind("ana")
        gate = CompletableDeferred()
        model.load("ana")
        model.unbind("ana")
        model.bind("luis")
        gate!!.complete(Unit)
        assertEquals("luis", model.state.value.userId)
        assertTrue(model.state.value.items.isEmpty())
    }

    @Test
    fun reloadsWhenANotificationArrivesOrTheServerMoved() {
        model.bind("ana")
        model.load("ana")
        inboxes.getValue("ana") += 9L
        incoming.tryEmit("ana")
        assertEquals(3, model.state.value.items.size)

        inboxes.getValue("ana") += 12L
        model.reconcile("ana")
        assertEquals(12L, model.state.value.latestId)
    }
}
