package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.data.HttpLeagueRepository
import com.caldelia.englishopenjob.domain.model.LeagueAlias
import com.caldelia.englishopenjob.domain.model.LeagueHistory
import com.caldelia.englishopenjob.domain.model.LeaguePlayer
import com.caldelia.englishopenjob.domain.model.LeagueSnapshot
import com.caldelia.englishopenjob.presentation.components.Panel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Shows a membership, or its absence when null: the group board first, history cleared.
 */
internal fun showMembership(
    snapshot: MutableState<LeagueSnapshot?>,
    tab: MutableState<LeagueTab>,
    players: MutableState<List<LeaguePlayer>>,
    history: MutableState<List<LeagueHistory>>,
    ready: MutableState<Boolean>,
    membership: LeagueSnapshot?,
) {
    players.value = membership?.players.orEmpty()
    history.value = emptyList()
    tab.value = LeagueTab.GROUP
    snapshot.value = membership
    ready.value = true
}

/**
 * The weekly league: join with a public alias, the group, division, global and history tabs,
 * alias change and leave. Without a signed-in user it only offers to sign in.
 */
@Composable
fun LeaguePanel(currentUserId: String?, league: HttpLeagueRepository, onOpenRanking: () -> Unit) {
    val snapshot = remember { mutableStateOf<LeagueSnapshot?>(null) }
    val tab = remember { mutableStateOf(LeagueTab.GROUP) }
    val players = remember { mutableStateOf<List<LeaguePlayer>>(emptyList()) }
    val history = remember { mutableStateOf<List<LeagueHistory>>(emptyList()) }
    val ready = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val alias = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf(false) }
    val confirmLeave = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Failures are shown in the panel; the states keep what they held.
    fun attempt(block: suspend () -> Unit) {
        scope.launch {
            try {
                error.value = null
                block()
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (failure: Exception) {
                error.value = failure.message ?: "No se pudo consultar la liga."
            }
        }
    }
    LaunchedEffect(currentUserId) {
        ready.value = false
        if (currentUserId != null) attempt { resetMembership(league, snapshot, tab, players, history, ready) }
    }
    Panel {
        Text("Liga semanal", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        val season = snapshot.value
        when {
            currentUserId == null -> {
                Text("Inicia sesión para competir en la liga.")
                Button(onClick = onOpenRanking) { Text("Iniciar sesión") }
            }
            !ready.value -> if (error.value != null) {
                OutlinedButton(onClick = { attempt { reloadMembership(league, snapshot, tab, players, history, ready) } }) {
                    Text("Volver a consultar")
                }
            } else {
                Text("Consultando la liga…")
            }
            season == null || editing.value -> {
                OutlinedTextField(
                    value = alias.value,
                    onValueChange = { alias.value = it },
                    label = { Text("Alias público") },
                    supportingText = { Text(LeagueAlias.help) },
                    isError = alias.value.isNotEmpty() && !LeagueAlias.isValid(alias.value),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = {
                            attempt {
                                joinLeagueMembership(
                                    league, LeagueAlias.normalize(alias.value), currentUserId,
                                    snapshot, tab, players, history, ready,
                                )
                                editing.value = false
                            }
                        },
                        enabled = LeagueAlias.isValid(alias.value),
                    ) { Text(if (season == null) "Unirme a la liga" else "Cambiar alias") }
                    if (editing.value) TextButton(onClick = { editing.value = false }) { Text("Cancelar") }
                }
            }
            else -> {
                Text("División ${season.division} · grupo ${season.group} · puesto ${season.rank} de ${season.participants}")
                Text("${season.score} puntos · ${season.activeDays} días activos", style = MaterialTheme.typography.bodySmall)
                TabRow(selectedTabIndex = tab.value.ordinal) {
                    LeagueTab.entries.forEach { next ->
                        Tab(
                            selected = tab.value == next,
                            onClick = { attempt { loadLeaderboardTab(next, league, season, history, snapshot, tab, players, ready) } },
                            text = { Text(next.label) },
                        )
                    }
                }
                if (tab.value == LeagueTab.HISTORY) {
                    if (history.value.isEmpty()) Text("Todavía no hay temporadas cerradas.")
                    history.value.forEach {
                        Text("${it.seasonStart} · ${it.division} · puesto ${it.rank} · ${it.score} puntos · ${it.movement}")
                    }
                } else {
                    players.value.forEach {
                        Text(
                            "${it.rank}. ${it.alias} · ${it.score}",
                            fontWeight = if (it.me) FontWeight.Bold else FontWeight.Normal,
                            color = if (it.me) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { attempt { refreshMembership(league, snapshot, tab, players, history, ready) } }) {
                        Text("Actualizar")
                    }
                    OutlinedButton(onClick = { editing.value = true }) { Text("Cambiar alias") }
                }
                TextButton(onClick = { confirmLeave.value = true }) { Text("Salir de la liga") }
            }
        }
    }
    if (confirmLeave.value) {
        AlertDialog(
            onDismissRequest = { confirmLeave.value = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmLeave.value = false
                    attempt { leaveLeague(league, snapshot, tab, players, history, ready) }
                }) { Text("Salir") }
            },
            dismissButton = { TextButton(onClick = { confirmLeave.value = false }) { Text("Cancelar") } },
            title = { Text("¿Salir de la liga?") },
            text = { Text("Tu alias dejará de aparecer en la clasificación.") },
        )
    }
}
