package com.caldelia.englishopenjob

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.data.idleUntil
import com.caldelia.englishopenjob.data.PASSWORD
import com.caldelia.englishopenjob.domain.game.GameStage
import com.caldelia.englishopenjob.domain.usecase.PracticeExam
import com.caldelia.englishopenjob.presentation.GameViewModel
import com.caldelia.englishopenjob.presentation.Screen
import com.caldelia.englishopenjob.presentation.components.shellDestinations
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager

/** The app's jobs from its start, MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class MainActivityTest {
    @get:Rule(order = 0) val backend = LocalBackend()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun start(link: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(
            Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
                .apply { link?.let { action = Intent.ACTION_VIEW; data = Uri.parse(it) } }
        )

    private fun waitFor(text: String) = compose.waitUntil(60_000) {
        compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitFor(text)
        compose.onNodeWithText(text, substring = true).apply { runCatching { performScrollTo() } }.performClick()
    }

    private fun signedIn(email: String = "ana@example.com") = runBlocking { backend.signUp(AppContainer(ApplicationProvider.getApplicationContext()), email) }

    /** A confirmed account that is not signed in on this device. */
    private fun registered(email: String = "ana@example.com") = runBlocking {
        val app = AppContainer(ApplicationProvider.getApplicationContext())
        app.account.register(email, PASSWORD, "Ana")
        app.account.confirmEmail(email, backend.server.lastCode(email)!!)
    }

    /** Onboarding with the proposed profile, without a league, up to home's shell. */
    private fun onboard(name: String? = null) {
        waitFor("Crear mi recorrido")
        name?.let { compose.onNodeWithText("Tu nombre").performTextInput(it) }
        click("Crear mi recorrido")
        if (compose.onAllNodes(hasText("Empezar sin liga")).fetchSemanticsNodes().isNotEmpty()) click("Empezar sin liga")
        waitFor("Abrir menú")
    }

    private fun screenOf(scenario: ActivityScenario<MainActivity>): Screen {
        var screen: Screen? = null
        scenario.onActivity { screen = it.vm.state.value.screen }
        return screen!!
    }


    /** Restores the learner's own backup, changed by [edit], through the profile's import. */
    private fun restore(scenario: ActivityScenario<MainActivity>, edit: JSONObject.() -> Unit) {
        var backup = ""
        scenario.onActivity { it.vm.export { json -> backup = json } }
        compose.idleUntil { backup.isNotEmpty() }
        scenario.onActivity { it.vm.import(JSONObject(backup).apply(edit).toString()) }
        click("Entendido")
    }

    private fun open(label: String) {
        compose.onNodeWithContentDescription("Abrir menú").performClick()
        compose.onNode(hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected)).performClick()
        compose.waitForIdle()
    }

    @Test
    fun startsWithTheIntroAndItsTitleThenLogin() {
        compose.mainClock.autoAdvance = false
        start()
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText("POWERED BY").assertExists()
        compose.onNodeWithText("EnglishOpenJob").assertExists()
        compose.mainClock.autoAdvance = true
        waitFor("Iniciar sesión")
        compose.onNodeWithText("Entrar como invitado").assertExists()
    }

    @Test
    fun aNewUserRegistersWithTheEmailedCodeOnboardsAndReachesHome() {
        val scenario = start()
        click("Crear una cuenta")
        compose.onNodeWithText("Correo electrónico").performTextInput("nueva@example.com")
        compose.onNodeWithText("Tu nombre").performTextInput("Nueva")
        compose.onNodeWithText("Contraseña").performTextInput(PASSWORD)
        click("Crear cuenta")
        waitFor("Código de verificación")
        // A wrong code keeps the code form, where the right one is then typed; a recreated activity keeps it.
        compose.onNodeWithText("Código de verificación").performTextInput("x")
        click("Confirmar correo")
        waitFor("El código no es válido.")
        compose.onNodeWithText("Código de verificación").performTextReplacement(backend.server.lastCode("nueva@example.com")!!)
        scenario.recreate()
        click("Confirmar correo")
        waitFor("Correo confirmado")
        compose.onNodeWithText("Contraseña").performTextInput(PASSWORD)
        click("Iniciar sesión")
        onboard()
        assertEquals(Screen.HOME, screenOf(scenario))
    }

    @Test
    fun aForgottenPasswordIsResetWithTheEmailedCodeAndTheNewOneSignsIn() {
        registered()
        val scenario = start()
        click("Olvidé mi contraseña")
        compose.onNodeWithText("Correo electrónico").performTextInput("ana@example.com")
        click("Enviar código de recuperación")
        waitFor("recibirás un código de recuperación")
        compose.onNodeWithText("Código de verificación").performTextInput(backend.server.lastCode("ana@example.com")!!)
        compose.onNodeWithText("Nueva contraseña").performTextInput("a brand new passphrase")
        click("Cambiar contraseña")
        waitFor("Contraseña actualizada")
        compose.onNodeWithText("Contraseña").performTextInput("a brand new passphrase")
        click("Iniciar sesión")
        onboard()
        assertEquals(Screen.HOME, screenOf(scenario))
    }

    @Test
    fun theOnboardingsLeagueStepRefusesATakenAliasAndJoinsWithAnother() {
        runBlocking {
            val app = AppContainer(ApplicationProvider.getApplicationContext())
            app.league.join("Ana Dev", backend.signUp(app, "otra@example.com").id)
            app.account.logout()
        }
        signedIn()
        val scenario = start()
        click("Crear mi recorrido")
        waitFor("Alias público (opcional)")
        compose.onNodeWithText("Alias público (opcional)").performTextInput("Ana Dev")
        click("Unirme y empezar")
        waitFor("Otro jugador ya usa ese alias.")
        compose.onNodeWithText("Alias público (opcional)").performTextReplacement("Ana Nueva")
        click("Unirme y empezar")
        waitFor("Abrir menú")
        assertEquals(Screen.HOME, screenOf(scenario))
        assertEquals("Ana Nueva", runBlocking { AppContainer(ApplicationProvider.getApplicationContext()).league.membership() }?.players?.first { it.me }?.alias)
    }

    @Test
    fun googleSignInWithoutAProviderShowsTheScreensError() {
        // Robolectric's credential service is a binder that never answers; without it, as without Play Services, the
        // real Credential Manager finds no provider.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        start()
        click("Continuar con Google")
        waitFor("Google no está disponible en este dispositivo.")
        compose.onNodeWithText("Entrar como invitado").assertExists()
    }

    @Test
    fun aGuestContinuesWithoutAnAccount() {
        val scenario = start()
        click("Entrar como invitado")
        onboard("Invitada")
        assertEquals(Screen.HOME, screenOf(scenario))
        compose.onNodeWithContentDescription("Abrir menú").performClick()
        compose.onNodeWithText("Progreso guardado en este dispositivo").assertExists()
    }

    @Test
    fun theFoldedGuideOpensAgainWithATapOnThePet() {
        start()
        click("Entrar como invitado")
        onboard("Invitada")
        open("Privacidad")
        click("Ocultar guía")
        compose.onNodeWithContentDescription("Mostrar la guía de", substring = true).performClick()
        compose.onNodeWithText("Ocultar guía").assertExists()
    }

    @Test
    fun signingOutReturnsToLogin() {
        signedIn()
        start()
        onboard()
        compose.onNodeWithContentDescription("Abrir menú").performClick()
        click("Cerrar sesión")
        waitFor("Entrar como invitado")
        compose.onNodeWithText("Crear una cuenta").assertExists()
    }

    @Test
    fun theReferralLinkOpensTheAccountWithItsCode() {
        signedIn()
        start().use { onboard() }
        val code = "a".repeat(32)
        val scenario = start("englishopenjob://referidos?referral=$code")
        waitFor("Referidos")
        assertEquals(Screen.ACCOUNT, screenOf(scenario))
        compose.onNodeWithText(code).assertExists()
    }

    @Test
    fun theBillingReturnIsCheckedAndStaysUnpaid() {
        val app = AppContainer(ApplicationProvider.getApplicationContext())
        signedIn()
        val operation = runBlocking { app.account.checkout(UUID.randomUUID().toString()) }
        val scenario = start("englishopenjob://billing?payment=success&session_id=${operation.providerSessionId}")
        onboard()
        waitFor("El proveedor aún no confirma este pago.")
        assertEquals(Screen.ACCOUNT, screenOf(scenario))
        assertEquals("FREE", runBlocking { app.account.billing().plan })
    }

    @Test
    fun everyDrawerDestinationOpensIncludingTheCamera() {
        signedIn()
        val scenario = start()
        onboard()
        // The camera is a tool bought once; a restored backup that holds it opens it.
        restore(scenario) { put("inventory", JSONArray(listOf("tool_camera"))) }
        for (destination in shellDestinations) {
            // With the camera bought, the translator's entry is titled for both tools.
            val label = if (destination.screen == Screen.TRANSLATE) "Voz y cámara" else destination.label
            open(label)
            assertEquals(destination.screen, screenOf(scenario))
            if (destination.screen == Screen.CAMERA_TRANSLATE) {
                compose.onNodeWithText("Se necesita permiso de cámara").assertExists()
                compose.onNodeWithText("✕").performClick()
                compose.waitForIdle()
                assertEquals(Screen.TRANSLATE, screenOf(scenario))
            }
        }
    }

    @Test
    fun aLostGameStaysOnItsResultSoItCanBeRevived() {
        signedIn()
        val scenario = start()
        onboard()
        restore(scenario) { put("coins", 100) }
        open("Juegos")
        lateinit var game: GameViewModel
        scenario.onActivity { game = ViewModelProvider(it)[GameViewModel::class.java] }
        compose.idleUntil { game.state.value.worlds.isNotEmpty() }
        compose.onNodeWithTag("level-interview-quiz-1").performScrollTo().performClick()
        compose.idleUntil { game.state.value.run != null }
        while (game.state.value.run!!.stage != GameStage.LOST) {
            val run = game.state.value.run!!
            val question = run.questions.first { it.id == run.queue[run.index] }
            click(question.options.first { it != question.answer })
            click("Siguiente reto →")
        }
        // The root records the lost run and keeps it on screen, where the revive is offered.
        click("Revivir · 15")
        compose.idleUntil { game.state.value.run?.stage == GameStage.QUESTION }
    }

    @Test
    fun aNewLessonOverARunningOneAsksBeforeReplacingIt() {
        signedIn()
        val scenario = start()
        onboard()
        scenario.onActivity { it.vm.startLesson(it.vm.rules.next(it.vm.state.value.progress)) }
        compose.idleUntil { screenOf(scenario) == Screen.LESSON }
        scenario.onActivity { it.vm.startLesson(it.vm.rules.next(it.vm.state.value.progress)) }
        waitFor("¿Sustituir la sesión en curso?")
        click("Continuar")
        compose.idleUntil { screenOf(scenario) == Screen.LESSON }
        scenario.onActivity { assertEquals(null, it.vm.state.value.pendingSession) }
        compose.onNodeWithText("¿Sustituir la sesión en curso?").assertDoesNotExist()
    }

    @Test
    fun aGuestAskedToSignInForTheAccountReturnsToIt() {
        registered()
        val scenario = start()
        click("Entrar como invitado")
        onboard("Invitada")
        open("Cuenta")
        compose.onNodeWithText("Correo electrónico").performTextInput("ana@example.com")
        compose.onNodeWithText("Contraseña").performTextInput(PASSWORD)
        click("Iniciar sesión")
        // Once the account's data is loaded, the screen that asked for sign-in is opened.
        compose.idleUntil { screenOf(scenario) == Screen.ACCOUNT }
    }

    @Test
    fun aGuestAskedToSignInForPlusReturnsToIt() {
        registered()
        val scenario = start()
        click("Entrar como invitado")
        onboard("Invitada")
        open("Plus")
        click("Ver planes premium")
        compose.onNodeWithText("Correo electrónico").performTextInput("ana@example.com")
        compose.onNodeWithText("Contraseña").performTextInput(PASSWORD)
        click("Iniciar sesión")
        // Once signed in the new account onboards, and the screen that asked is kept (it is Plus while login shows).
        waitFor("Crear mi recorrido")
        assertEquals(Screen.PREMIUM, screenOf(scenario))
    }

    @Test
    fun aGuestIsAskedToSignInBeforeTheLockedCamera() {
        val scenario = start()
        click("Entrar como invitado")
        onboard("Invitada")
        open("Cámara traductora")
        waitFor("Crear una cuenta")
        click("Entrar como invitado")
        waitFor("Abrir menú")
        assertEquals(Screen.HOME, screenOf(scenario))
    }

    /** A screen tall enough for the whole conversation composes the messages and the summary's feedback together. */
    @Test
    @Config(qualifiers = "w411dp-h4000dp")
    fun anInterviewRunsTheTurnsItsCardShowsUpToItsWholeSummary() {
        signedIn()
        val scenario = start()
        onboard()
        restore(scenario) { put("coins", 100) }
        open("Conversación")
        // The catalog's interviews list three questions; the bank tops them up to ten.
        waitFor("10 turnos")
        compose.onAllNodes(hasText("10 turnos", substring = true)).onFirst().performClick()
        for (turn in 1..10) {
            waitFor("Turno $turn de 10")
            compose.onNode(hasSetTextAction()).performTextInput("I would help the team with my experience, answer $turn.")
            click("Enviar")
        }
        // Once the composer goes the summary is at the list's end: its report and last button follow the feedback.
        compose.waitUntil(60_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Tu punto fuerte", substring = true))
        compose.onAllNodes(hasText("Elegir otra situación")).onLast().performScrollTo().performClick()
        waitFor("10 turnos")
    }

    @Test
    fun backToTheExamsListStaysOnTheExams() {
        signedIn()
        val scenario = start()
        onboard()
        restore(scenario) { put("xp", 250) }
        open("Exámenes")
        click(PracticeExam.PLACEMENT.title)
        while (compose.onAllNodes(hasText("Continuar sin esta pregunta")).fetchSemanticsNodes().isNotEmpty()) click("Continuar sin esta pregunta")
        click("Volver a Exámenes")
        waitFor("Tu nivel actual")
        assertEquals(Screen.EXAMS, screenOf(scenario))
    }
}
