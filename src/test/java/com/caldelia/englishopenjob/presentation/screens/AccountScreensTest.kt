/*
 * Each test signs up a user through the LocalBackend rule where it needs one, composes a single
 * panel or screen with a model from a lazily built AppContainer, and drives it only by visible
 * texts and labels. After each action, until advances the models' asynchronous work and lets
 * Compose settle, so the next lookup sees the new state. Each test then checks the screen together
 * with what the model, repository or server now hold.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.data.PASSWORD
import com.caldelia.englishopenjob.data.idleUntil
import com.caldelia.englishopenjob.domain.model.LeagueScope
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.presentation.AccountViewModel
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.SuggestionSubmitter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The account, league, referral, suggestion and profile-backup jobs, each through its screen with the app's models and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountScreensTest {
    /**
     * Order 0 makes the backend the outer rule, so it is in place before the compose rule starts
     * the activity and is torn down after it.
     */
    @get:Rule(order = 0) val backend = LocalBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Lazy, so the container is built on first use inside a test body rather than when the test
     * instance is created.
     */
    private val app by lazy { AppContainer(ApplicationProvider.getApplicationContext()) }

    /** Runs the main looper, where the models' work resumes, until the condition holds. */
    private fun until(condition: () -> Boolean) {
        // The 10_000 bound caps how long idleUntil polls, then waitForIdle lets Compose recompose
        // with the new state before the next node lookup.
        idleUntil(10_000, condition)
        compose.waitForIdle()
    }

    /**
     * This is a substring match over all nodes, so a board row that contains the alias is found.
     * No match gives false instead of an error.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Only enabled, clickable nodes count, so the same text shown as a heading or on a disabled
     * button is skipped. onFirst takes the first match if several remain.
     */
    private fun click(text: String, scroll: Boolean = false) =
        compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).onFirst().apply { if (scroll) performScrollTo() }.performClick()
    /**
     * Finds the text field by its label among the nodes that accept text input.
     */
    private fun type(label: String, value: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)

    @Test
    fun accountIsDeletedWithTheCodeTheServerSent() {
        runBlocking { backend.signUp(app, "borrar@example.com") }
        val vm = app.accountViewModelFactory.create(AccountViewModel::class.java)
        compose.setContent {
            val ui by vm.state.collectAsState()
            AccountDeletionPanel(ui, vm)
        }
        until { vm.state.value.user != null }
        click("Revisar eliminación de la cuenta")
        until { shown("Enviar código de eliminación") }
        click("Enviar código de eliminación")
        // Waits for deletionRequest, so the server has issued the code before it is read back with
        // lastCode for this email.
        until { vm.state.value.deletionRequest != null }
        type("Código de 4 dígitos", backend.server.lastCode("borrar@example.com")!!)
        // Ticks the panel's only toggleable node before the delete button is pressed.
        compose.onNode(isToggleable()).performClick()
        click("Eliminar mi cuenta")
        until { vm.state.value.message?.startsWith("Tu cuenta está desactivada") == true }
        // After deletion, the model and the account repository both hold no user, and the old
        // password no longer logs in.
        assertNull(vm.state.value.user)
        assertNull(runBlocking { app.account.current() })
        assertTrue(runCatching { runBlocking { app.account.login("borrar@example.com", PASSWORD) } }.isFailure)
    }

    @Test
    fun joiningTheLeagueWithAnAliasShowsMeOnTheBoard() {
        val user = runBlocking { backend.signUp(app, "liga@example.com") }
        val league = app.league
        compose.setContent { LeaguePanel(user.id, league) {} }
        until { shown("Alias público") }
        type("Alias público", "Ana Dev")
        click("Unirme a la liga")
        // Matches a board row by the alias between the rank's ". " and the " · " that follows it.
        until { shown(". Ana Dev · ") }
        // leaderboard flags the caller's own row with me; single fails if no row or more than one
        // row is flagged.
        assertEquals("Ana Dev", runBlocking { league.leaderboard(LeagueScope.GROUP) }.players.single { it.me }.alias)
    }

    @Test
    fun aFriendRedeemsTheInvitationCode() {
        val referrals = app.referrals
        // The host signs up, enrolls in their first campaign and takes the code from the share
        // URL's referral parameter. Logging out afterwards lets the friend sign up as a new
        // session.
        val code = runBlocking {
            val host = backend.signUp(app, "host@example.com")
            val campaign = referrals.campaigns(host.id).first().getLong("id")
            referrals.enrollment(host.id, campaign).getString("shareUrl").substringAfter("referral=").also { app.account.logout() }
        }
        val friend = runBlocking { backend.signUp(app, "friend@example.com", "Luis") }
        compose.setContent { ReferralsPanel(friend, referrals) }
        until { shown("Canjear invitación") }
        type("Código recibido", code)
        // The panel is busy while it loads the campaigns; the button is enabled once it is done.
        until { compose.onAllNodes(hasText("Canjear invitación") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("Canjear invitación")
        until { shown("Invitación confirmada.") }
        // pendingCode is cleared once the invitation is redeemed.
        assertNull(referrals.pendingCode.value)
    }

    @Test
    fun aSuggestionIsSentThroughTheContainer() {
        compose.setContent { SuggestionsScreen(unlocked = true, onOpenAccount = {}, onSubmit = SuggestionSubmitter(app)) }
        type("¿Qué mejorarías?", "Más entrevistas de enfermería")
        click("Enviar sugerencia")
        until { shown("Gracias. Tu sugerencia quedó guardada.") }
    }

    @Test
    fun profileExportsAndImportsTheBackup() {
        val vm = app.viewModelFactory.create(LearningViewModel::class.java)
        var backup: String? = null
        compose.setContent {
            val ui by vm.state.collectAsState()
            // As the app's activity: export hands the text on, import restores the staged file's text.
            ProfileScreen(ui, vm, onExport = { vm.export { backup = it } }, onRestoreBackup = { vm.import(backup!!) },
                onFinished = {}, loading = false, onChangeTheme = vm::setTheme)
        }
        until { vm.state.value.catalog != null }
        vm.saveProfile(Profile(name = "Ana"))
        until { vm.state.value.progress.profile != null }
        // Keeps the whole progress so it can be compared after the export, delete and import round
        // trip.
        val saved = vm.state.value.progress
        click("Exportar", scroll = true)
        until { backup != null }
        // Deleting takes two taps: the scrolled-to action, then the confirming "Borrar".
        click("Borrar datos", scroll = true)
        click("Borrar")
        until { vm.state.value.progress.profile == null }
        click("Importar", scroll = true)
        until { vm.state.value.message == "Respaldo importado." }
        // The imported progress must equal the saved one field for field, not just restore the
        // profile.
        assertEquals(saved, vm.state.value.progress)
    }
}
