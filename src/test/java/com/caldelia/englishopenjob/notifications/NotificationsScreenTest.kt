/*
 * Runs the notifications inbox end to end. A local backend rule serves the account API,
 * AppContainer supplies the account's push request function, and the screen lists the server's
 * notifications through NotificationsViewModel. Opening an item must mark it read, bring the
 * unread count to zero and pass its route to the callback.
 */
package com.caldelia.englishopenjob.notifications

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.notifications.data.HttpNotificationsRepository
import com.caldelia.englishopenjob.notifications.presentation.NotificationsScreen
import com.caldelia.englishopenjob.notifications.presentation.NotificationsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsScreenTest {
    @get:Rule val backend = LocalBackend()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Lazy so the container is created only when a test first uses it, after the rules have run.
     */
    private val app by lazy { AppContainer(ApplicationProvider.getApplicationContext()) }

    /**
     * Fetching all matching nodes does not fail when nothing matches, unlike onNodeWithText, so
     * waitUntil can poll it.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun listsTheServersInboxAndOpeningANotificationMarksItRead() {
        // Confirming the email leaves a welcome notification in the account's inbox.
        val user = runBlocking { backend.signUp(app, "ana@example.com") }
        val model = NotificationsViewModel(HttpNotificationsRepository(app.account::pushRequest))
        model.bind(user.id)
        val opened = mutableListOf<String>()
        // The callback records each route the screen asks to open.
        compose.setContent { NotificationsScreen(user.id, model) { opened += it } }

        compose.waitUntil(5_000) { shown("Bienvenida") }
        // The welcome item is the single unread notification.
        assertEquals(1L, model.state.value.unreadCount)
        compose.onNodeWithText("Bienvenida").performClick()
        // The mark-all button goes once nothing is left unread.
        compose.waitUntil(5_000) { !shown("Marcar todo como leído") }
        assertEquals(0L, model.state.value.unreadCount)
        // The opened item's route is passed on exactly once.
        assertEquals(listOf("home"), opened)
    }
}
