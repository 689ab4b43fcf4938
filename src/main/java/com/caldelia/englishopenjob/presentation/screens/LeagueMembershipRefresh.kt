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
 * Expression body: membership() finishes before showMembership runs, and an exception from the
 * fetch leaves every state holder untouched.
 */
internal suspend fun refreshMembership(
    repository: HttpLeagueRepository,
    snapshot: MutableState<LeagueSnapshot?>,
    tab: MutableState<LeagueTab>,
    players: MutableState<List<LeaguePlayer>>,
    history: MutableState<List<LeagueHistory>>,
    ready: MutableState<Boolean>,
) = showMembership(snapshot, tab, players, history, ready, repository.membership())
