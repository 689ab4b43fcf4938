/*
 * Fetches the current membership from the repository and passes it, with the shared screen state
 * holders, to showMembership.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.MutableState
import com.caldelia.englishopenjob.data.HttpLeagueRepository
import com.caldelia.englishopenjob.domain.model.LeagueHistory
import com.caldelia.englishopenjob.domain.model.LeaguePlayer
import com.caldelia.englishopenjob.domain.model.LeagueSnapshot

/**
 * Has the same body as refreshMembership, so membership() completes before any state holder is
 * written by showMembership.
 */
internal suspend fun resetMembership(
    repository: HttpLeagueRepository,
    snapshot: MutableState<LeagueSnapshot?>,
    tab: MutableState<LeagueTab>,
    players: MutableState<List<LeaguePlayer>>,
    history: MutableState<List<LeagueHistory>>,
    ready: MutableState<Boolean>,
) = showMembership(snapshot, tab, players, history, ready, repository.membership())
