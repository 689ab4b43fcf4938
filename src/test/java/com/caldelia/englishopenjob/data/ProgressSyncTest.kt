/*
 * Drives SyncedProgressRepository, which wraps LocalProgressRepository, against the backend's
 * progress endpoint for English. remote() reads the server copy, and push() writes one directly as
 * another device would. Each push carries an expectedRevision, and the server answers CONFLICT
 * when that revision is stale. The repository is used only after useAccount has bound it to a
 * signed-in user and a language.
 */
package com.caldelia.englishopenjob.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.model.Progress
import com.google.gson.Gson
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProgressSyncTest {
    @get:Rule val backend = LocalBackend()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val gson = Gson()
    private val app by lazy { AppContainer(context) }
    private val sync by lazy {
        SyncedProgressRepository(context, LocalProgressRepository(context, gson), app.account, DeviceContentStore(context, gson), gson, AndroidConnectivityObserver(context))
    }

    private suspend fun remote() = gson.fromJson(app.account.getBusiness("/account/progress?language=en"), RemoteProgress::class.java)

    /**
     * expected is the revision the writer believes the server holds; mutationId is a new random
     * UUID on every call.
     */
    private suspend fun push(owner: String, xp: Int, expected: Long) = app.account.putBusiness("/account/progress?language=en",
        mapOf("userId" to owner, "progress" to Progress(profile = Profile("Ana"), xp = xp), "expectedRevision" to expected,
            "mutationId" to UUID.randomUUID().toString()))

    @Test fun savedProgressIsPushedAndAConflictKeepsTheLocalCopyUntilResolved() = runBlocking {
        val user = backend.signUp(app, "sync@example.com")
        sync.useAccount(user.id, "en")
        sync.save(Progress(profile = Profile("Ana"), xp = 40))
        sync.sync()
        assertEquals(40, remote().progress!!.xp)
        // The first accepted push moves the server revision from 0 to 1.
        assertEquals(1L, remote().revision)

        push(user.id, 90, expected = 1) // another device
        sync.save(Progress(profile = Profile("Ana"), xp = 50))
        // The direct push has moved the server past revision 1, so this sync is refused; the
        // conflict flag goes up and the unsynced local xp of 50 stays.
        sync.sync()
        assertTrue(sync.syncState.value.conflict)
        assertEquals(50, sync.load().xp)

        // useCloud = true takes the server copy with xp 90 and clears the conflict.
        sync.resolve(useCloud = true)
        assertEquals(90, sync.load().xp)
        assertFalse(sync.syncState.value.conflict)
    }

    @Test fun aPushOnAStaleRevisionIsRefusedWithConflict() = runBlocking {
        val user = backend.signUp(app, "stale@example.com")
        // The first push with expected 0 is accepted and raises the revision, so repeating
        // expected 0 is stale.
        push(user.id, 10, expected = 0)
        val failure = runCatching { push(user.id, 20, expected = 0) }.exceptionOrNull() as AccountFailure
        assertEquals("CONFLICT", failure.code)
    }
}
