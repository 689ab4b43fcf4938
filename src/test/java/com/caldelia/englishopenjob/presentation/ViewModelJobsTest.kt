package com.caldelia.englishopenjob.presentation

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.domain.game.GameRun
import com.caldelia.englishopenjob.domain.game.GameStage
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.stubs.backend.BackendServer
import com.caldelia.stubs.keystore.AndroidKeyStoreStandIn
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The learning and account jobs through the view models that AppContainer's factories build, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewModelJobsTest {
    private lateinit var server: BackendServer
    private lateinit var container: AppContainer

    @Before
    fun start() {
        AndroidKeyStoreStandIn.install()
        server = BackendServer.start()
        System.setProperty("caldelia.http.origin", server.origin)
        container = AppContainer(ApplicationProvider.getApplicationContext())
    }

    @After
    fun stop() {
        System.clearProperty("caldelia.http.origin")
        server.stop()
    }

    private fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A learner with a profile on a loaded catalog, as after onboarding. */
    private fun learner(): LearningViewModel {
        val vm = container.viewModelFactory.create(LearningViewModel::class.java)
        until { !vm.state.value.loading && vm.state.value.catalog != null }
        if (vm.state.value.progress.profile == null) vm.saveProfile(Profile("Ana"))
        until { vm.state.value.progress.profile != null }
        return vm
    }

    private fun LearningViewModel.finishLesson() {
        startLesson(rules.next(state.value.progress))
        until { state.value.screen == Screen.LESSON }
        while (state.value.screen == Screen.LESSON) {
            val session = state.value.progress.activeSession!!
            answer(rules.expected(state.value.catalog!!.exercises.getValue(session.exerciseIds[session.index])))
            until { state.value.progress.activeSession?.feedback != null }
            nextExercise()
            until { state.value.screen == Screen.RESULTS || state.value.progress.activeSession?.index != session.index }
        }
    }

    @Test
    fun finishedLessonSavesCoinsAndXp() {
        val vm = learner()
        vm.finishLesson()
        val result = vm.state.value.result!!
        assertEquals(result.total, result.correct)
        assertTrue(vm.state.value.progress.xp > 0 && vm.state.value.progress.coins > 0)
        val saved = learner().state.value.progress
        assertEquals(vm.state.value.progress.xp, saved.xp)
        assertEquals(vm.state.value.progress.coins, saved.coins)
    }

    @Test
    fun claimPaysTheDailyQuests() {
        val vm = learner()
        vm.finishLesson()
        val coins = vm.state.value.progress.coins
        vm.claim()
        until { vm.state.value.progress.coins > coins }
        val claimed = vm.state.value.progress
        assertEquals(listOf("session"), claimed.dailyQuestClaims[vm.rules.today()])
        assertEquals(claimed.coins, learner().state.value.progress.coins)
    }

    @Test
    fun themeIsKeptInTheProfile() {
        val vm = learner()
        LearningThemeSetter(vm)("ocean")
        until { vm.state.value.progress.profile?.theme == "ocean" }
        assertEquals("ocean", learner().state.value.progress.profile?.theme)
    }

    @Test
    fun accountThemeIsSavedOnTheServer() {
        val account = container.accountViewModelFactory.create(AccountViewModel::class.java)
        until { !account.state.value.checking }
        account.authenticate(true, "ana@example.com", "una clave larga 1", "Ana")
        until { account.state.value.registrationPending }
        account.confirmEmail("ana@example.com", server.lastCode("ana@example.com")!!)
        until { !account.state.value.registrationPending && !account.state.value.loading }
        account.authenticate(false, "ana@example.com", "una clave larga 1", "")
        until { account.state.value.user != null && !account.state.value.loading }
        AccountThemeSetter(account)("night")
        val again = container.accountViewModelFactory.create(AccountViewModel::class.java)
        until { again.state.value.user?.theme == "night" }
    }

    @Test
    fun catalogFailureOffersRetry() {
        server.stop()
        val vm = container.viewModelFactory.create(LearningViewModel::class.java)
        until { !vm.state.value.loading }
        assertNull(vm.state.value.catalog)
        assertTrue(vm.state.value.recoveryRequired && vm.state.value.message != null)
        server = BackendServer.start()
        System.setProperty("caldelia.http.origin", server.origin)
        RetryCatalogAction(vm)()
        until { vm.state.value.catalog != null && !vm.state.value.loading }
        assertTrue(!vm.state.value.recoveryRequired && vm.state.value.message == null)
    }

    @Test
    fun exportedBackupImportsBack() {
        val vm = learner()
        vm.finishLesson()
        var backup: String? = null
        vm.export { backup = it }
        until { backup != null }
        val exported = vm.state.value.progress
        vm.reset()
        until { vm.state.value.progress.profile == null }
        vm.import(backup!!)
        until { vm.state.value.message == "Respaldo importado." }
        assertEquals(exported, vm.state.value.progress)
        assertEquals(exported.xp, learner().state.value.progress.xp)
    }

    @Test
    fun backupWithUnknownLessonIsRefused() {
        val vm = learner()
        var backup: String? = null
        vm.export { backup = it }
        until { backup != null }
        val before = vm.state.value.progress
        val tampered = backup!!.replaceFirst("\"completed\":{", "\"completed\":{\"no-such-lesson\":{\"at\":\"2026-01-01T00:00:00Z\",\"best\":1,\"total\":1},")
        assertNotEquals(backup, tampered)
        vm.import(tampered)
        until { vm.state.value.message != null }
        assertNotEquals("Respaldo importado.", vm.state.value.message)
        assertEquals(before, vm.state.value.progress)
        assertEquals(before, learner().state.value.progress)
    }

    @Test
    fun resetClearsTheSavedProgress() {
        val vm = learner()
        vm.finishLesson()
        vm.reset()
        until { vm.state.value.progress.profile == null }
        assertEquals(0, vm.state.value.progress.xp)
        assertEquals(Screen.HOME, vm.state.value.screen)
        assertNull(container.viewModelFactory.create(LearningViewModel::class.java).let { fresh ->
            until { !fresh.state.value.loading }
            fresh.state.value.progress.profile
        })
    }

    @Test
    fun finishedGameRewardReachesTheGame() {
        val vm = learner()
        val game = container.gameViewModelFactory.create(GameViewModel::class.java)
        val run = GameRun("run-1", "city", 1, false, Instant.now().toString(), emptyList(), emptyList(), stage = GameStage.WON)
        vm.completeGame(run, GameRewardSaver(game))
        until { game.state.value.reward != null }
        val reward = game.state.value.reward!!
        assertEquals(reward.progress, vm.state.value.progress)
        assertTrue(reward.coins > 0)
        assertNotNull(learner().state.value.progress.game?.runs?.get("run-1"))
    }
}
