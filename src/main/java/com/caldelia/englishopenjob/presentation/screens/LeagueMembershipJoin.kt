package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.MutableState

import com.caldelia.englishopenjob.data.HttpLeagueRepository
import com.caldelia.englishopenjob.domain.model.LeagueHistory
import com.caldelia.englishopenjob.domain.model.LeaguePlayer
import com.caldelia.englishopenjob.domain.model.LeagueSnapshot

/**
 * Server join runs first; the screen states change only from its returned snapshot, so if join
 * throws, nothing shown is touched.
 */
internal suspend fun joinLeagueMembership(
    repository: HttpLeagueRepository,
    normalized: String,
    accountId: String,
    snapshotState: MutableState<LeagueSnapshot?>,
    tabState: MutableState<LeagueTab>,
    playersState: MutableState<List<LeaguePlayer>>,
    historyState: MutableState<List<LeagueHistory>>,
    readyState: MutableState<Boolean>,
) {
    val snapshot = repository.join(normalized, accountId)
    showMembership(snapshotState, tabState, playersState, historyState, readyState, snapshot)
}
