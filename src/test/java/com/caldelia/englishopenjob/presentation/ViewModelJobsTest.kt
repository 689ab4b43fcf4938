/*
 * Drives LearningViewModel and AccountViewModel, built through AppContainer's factories, against a
 * local backend rule, using idleUntil to wait for the state each step expects. learner yields a
 * view model with a loaded catalog and a profile, and building another learner later is how the
 * tests see what was saved. The jobs covered are finishing a lesson, keeping themes in the profile
 * and on the server, rebinding an account, recovering from a failed catalog load and refusing a
 * backup that names an unknown lesson.
 */
package com.caldelia.englishopenjob.presentation

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.data.idleUntil
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.stubs.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The learning and account jobs through the view models that AppContainer's factories build, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewModelJobsTest {
    @get:Rule val backend = LocalBackend()
    /**
     * Lazy so the container is created inside the test, after the backend rule is running.
     */
    private val container by lazy { AppContainer(ApplicationProvider.getApplicationContext()) }

    /** A learner with a profile on a loaded catalog, as after onboarding. */
    private fun learner(): LearningViewModel {
        val vm = container.viewModelFactory.create(LearningViewModel::class.java)
        idleUntil { !vm.state.value.loading && vm.state.value.catalog != null }
        // The profile is saved only when progress has none, so a later learner reuses the stored
        // one.
        if (vm.state.value.progress.profile == null) vm.saveProfile(Profile("Ana"))
        idleUntil { vm.state.value.progress.profile != null }
        return vm
    }

    /**
     * Plays the next lesson to the results screen, answering each exercise with its expected
     * answer so that every answer is correct.
     */
    private fun LearningViewModel.finishLesson() {
        startLesson(rules.next(state.value.progress))
        idleUntil { state.value.screen == Screen.LESSON }
        // The loop ends when answering the last exercise leaves the lesson screen.
        while (state.value.screen == Screen.LESSON) {
            val session = state.value.progress.activeSession!!
            answer(rules.expected(state.value.catalog!!.exercises.getValue(session.exerciseIds[session.index])))
            idleUntil { state.value.progress.activeSession?.feedback != null }
            nextExercise()
            // Waits until results appear or the index moves past the answered exercise, so the
            // next pass reads a fresh session.
            idleUntil { state.value.screen == Screen.RESULTS || state.value.progress.activeSession?.index != session.index }
        }
    }

    @Test
    fun finishedLessonSavesCoinsAndXp() {
        val vm = learner()
        vm.finishLesson()
        val result = vm.state.value.result!!
        assertEquals(result.total, result.correct)
        assertTrue(vm.state.value.progress.xp > 0 && vm.state.value.progress.coins > 0)
        // A second view model reloads the stored progress, whose XP and coins must match.
        val saved = learner().state.value.progress
        assertEquals(vm.state.value.progress.xp, saved.xp)
        assertEquals(vm.state.value.progress.coins, saved.coins)
    }

    @Test
    fun themeIsKeptInTheProfile() {
        val vm = learner()
        // The setter is invoked as a function with the theme id.
        LearningThemeSetter(vm)("ocean")
        idleUntil { vm.state.value.progress.profile?.theme == "ocean" }
        assertEquals("ocean", learner().state.value.progress.profile?.theme)
    }

    @Test
    fun accountThemeIsSavedOnTheServer() {
        runBlocking { backend.signUp(container, "ana@example.com") }
        val account = container.accountViewModelFactory.create(AccountViewModel::class.java)
        idleUntil { account.state.value.user != null && !account.state.value.loading }
        AccountThemeSetter(account)("night")
        val again = container.accountViewModelFactory.create(AccountViewModel::class.java)
        // A fresh account view model must load the theme from the server.
        idleUntil { again.state.value.user?.theme == "night" }
    }

    @Test
    fun signingOutAndStraightBackInKeepsTheAccountBound() {
        val user = runBlocking { backend.signUp(container, "ana@example.com") }
        val vm = learner()
        vm.bindAccount(user.id)
        idleUntil { vm.state.value.accountId == user.id && !vm.state.value.busy }
        // The same account signs in again before the sign-out has switched to the guest.
        vm.unbindAccount()
        vm.bindAccount(user.id)
        idleUntil { !vm.state.value.busy }
        assertEquals(user.id, vm.state.value.accountId)
    }

    @Test
    fun catalogFailureOffersRetry() {
        // With the server stopped, the catalog load fails and the state asks for recovery with a
        // message.
        backend.server.stop()
        val vm = container.viewModelFactory.create(LearningViewModel::class.java)
        idleUntil { !vm.state.value.loading }
        assertNull(vm.state.value.catalog)
        assertTrue(vm.state.value.recoveryRequired && vm.state.value.message != null)
        backend.server = BackendServer.start()
        // The restarted server has its own origin, published through this system property before
        // the retry.
        System.setProperty("caldelia.http.origin", backend.server.origin)
        RetryCatalogAction(vm)()
        idleUntil { vm.state.value.catalog != null && !vm.state.value.loading }
        assertTrue(!vm.state.value.recoveryRequired && vm.state.value.message == null)
    }

    @Test
    fun backupWithUnknownLessonIsRefused() {
        val vm = learner()
        var backup: String? = null
        vm.export { backup = it }
        idleUntil { backup != null }
        val before = vm.state.value.progress
        // Adds a completion for a lesson the catalog lacks at the start of the completed map, and
        // assertNotEquals confirms the replacement matched.
        val tampered = backup!!.replaceFirst("\"completed\":{", "\"completed\":{\"no-such-lesson\":{\"at\":\"2026-01-01T00:00:00Z\",\"best\":1,\"total\":1},")
        assertNotEquals(backup, tampered)
        vm.import(tampered)
        idleUntil { vm.state.value.message != null }
        assertNotEquals("Respaldo importado.", vm.state.value.message)
        // The import is refused, and progress stays as it was both in memory and in storage.
        assertEquals(before, vm.state.value.progress)
        assertEquals(before, learner().state.value.progress)
    }
}
