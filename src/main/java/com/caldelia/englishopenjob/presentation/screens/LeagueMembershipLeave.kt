/*
 * Sends the leave request through the repository, then hands the shared screen state holders to
 * showMembership with null where a fetched membership would go.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.MutableState
import com.caldelia.englishopenjob.data.HttpLeagueRepository
import com.caldelia.englishopenjob.domain.model.LeagueHistory
import com.caldelia.englishopenjob.domain.model.LeaguePlayer
import com.caldelia.englishopenjob.domain.model.LeagueSnapshot

internal suspend fun leaveLeague(
    repository: HttpLeagueRepository,
    snapshot: MutableState<LeagueSnapshot?>,
    tab: MutableState<LeagueTab>,
    players: MutableState<List<LeaguePlayer>>,
    history: MutableState<List<LeagueHistory>>,
    ready: MutableState<Boolean>,
) {
    // This call runs first, so showMembership is reached only if leave() returns without throwing.
    repository.leave()
    showMembership(snapshot, tab, players, history, ready, null)
}
