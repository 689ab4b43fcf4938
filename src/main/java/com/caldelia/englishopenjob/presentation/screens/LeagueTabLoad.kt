/*
 * Moves the league screen to another tab after loading that tab's data. A tab without a scope
 * loads history, and a scoped tab loads a leaderboard. A leaderboard whose season start differs
 * from the given season's sends a fresh membership to showMembership instead of switching tabs.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.MutableState
import com.caldelia.englishopenjob.data.HttpLeagueRepository
import com.caldelia.englishopenjob.domain.model.LeagueHistory
import com.caldelia.englishopenjob.domain.model.LeaguePlayer
import com.caldelia.englishopenjob.domain.model.LeagueSnapshot

internal suspend fun loadLeaderboardTab(
    next: LeagueTab,
    repository: HttpLeagueRepository,
    season: LeagueSnapshot,
    history: MutableState<List<LeagueHistory>>,
    snapshot: MutableState<LeagueSnapshot?>,
    tab: MutableState<LeagueTab>,
    players: MutableState<List<LeaguePlayer>>,
    ready: MutableState<Boolean>,
) {
    val scope = next.scope
    // A null scope selects the history path, and tab changes only after the history items are
    // stored.
    if (scope == null) {
        val items = repository.history()
        history.value = items
        tab.value = next
        return
    }
    val board = repository.leaderboard(scope)
    // A leaderboard from another season means the membership is stale: reload it
    if (board.seasonStart != season.seasonStart) {
        // The tab and players are not set here, and the board just fetched is discarded.
        showMembership(snapshot, tab, players, history, ready, repository.membership())
        return
    }
    // Players are stored before tab changes, the same order as in the history path.
    players.value = board.players
    tab.value = next
}
