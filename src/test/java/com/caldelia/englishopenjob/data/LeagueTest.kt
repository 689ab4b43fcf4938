package com.caldelia.englishopenjob.data

import android.app.Application
import com.caldelia.englishopenjob.domain.model.LeagueScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LeagueTest {
    @get:Rule val backend = LocalBackend()
    private val app = AppData()
    private val league = HttpLeagueRepository(app.account, app.gson)

    @Test fun aPlayerWithoutMembershipJoinsAndSeesTheLeaderboard() = runBlocking {
        val user = backend.signUp(app, "liga@example.com")
        assertNull(league.membership())
        league.join("Ana Dev", user.id)
        assertEquals("Ana Dev", league.membership()!!.players.single { it.me }.alias)
        assertEquals("Ana Dev", league.leaderboard(LeagueScope.GROUP).players.single { it.me }.alias)
    }
}
