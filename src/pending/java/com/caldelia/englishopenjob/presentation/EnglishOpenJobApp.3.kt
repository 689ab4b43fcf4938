package com.caldelia.englishopenjob.presentation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy

private fun MutableState<Boolean>.closeDialog() {
    value = false
}
// Shows the splash again, closes the drawer and any open screen, goes home and reloads a missing catalog.
private fun MutableState<Boolean>.openHome(
    model: LearningViewModel,
    drawerState: MutableState<Boolean>,
    screenState: MutableState<Screen?>,
    uiState: State<LearningUiState>
) {
    value = true
    drawerState.value = false
    screenState.value = null
    model.navigate(Screen.HOME)
    // Reloads only when no catalog is present and no load is in flight, so repeated taps on home
    // start no duplicate request.
    if (uiState.value.catalog == null && !uiState.value.loading) model.retryCatalog()
}
@Composable
private fun ColumnScope.CatalogError(
    model: LearningViewModel,
    accountModel: AccountViewModel,
    uiState: State<LearningUiState>,
    accountState: State<AccountUiState>
) {
    Text(uiState.value.message ?: "No se pudo cargar el catálogo.")
    Button(onClick = { model.retryCatalog() }) { Text("Reintentar") }
    // Logout appears only for a signed-in user and is disabled while an account request is
    // running.
    if (accountState.value.user != null) OutlinedButton(onClick = { accountModel.logout() }, enabled = !accountState.value.loading) { Text("Cerrar sesión") }
}
@Composable
private fun CatalogContainer(
    uiState: State<LearningUiState>,
    content: @Composable (Catalog) -> Unit
) {
    Box(
        Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .imePadding()
    ) {
        // Callers must render this only once the catalog is loaded, because a null catalog throws
        // here.
        content(uiState.value.catalog!!)
    }
}
private fun MutableIntState.resetBottomSelection() {
    intValue = 0
}
private fun doNothing() = Unit
private fun onAccountClick(
    model: AccountViewModel,
    accountState: State<AccountUiState>,
    screenState: MutableState<Screen?>,
    drawerState: MutableState<Boolean>
) {
    // A guest gets the account screen in the drawer, while a signed-in user is logged out instead.
    if (accountState.value.user == null) {
        screenState.value = Screen.ACCOUNT; drawerState.value = true
    } else model.logout()
}
private fun goHome(
    model: LearningViewModel,
    accountState: State<AccountUiState>,
    screenState: MutableState<Screen?>,
    drawerState: MutableState<Boolean>,
    uiState: State<LearningUiState>
) = navigateTo(model, accountState, screenState, drawerState, uiState, Screen.HOME)
// Access label shown next to each screen entry.
private fun navLabel(open: Boolean, uiState: State<LearningUiState>, screen: Screen): String? = when (screen) {
    Screen.PATH, Screen.REVIEW -> "Gratis"
    Screen.EXAMS -> "Por nivel"
    // The open flag switches between the included label and the per-game unlock label.
    Screen.GAME -> if (open) "Incluido en Plus" else "Desbloqueos por juego"
    // A conversation that exists and is not done shows as ongoing; a finished or absent one falls
    // back to the coin label.
    Screen.TALK -> uiState.value.conversation?.takeUnless(ConversationState::done)?.let { "En curso" }
        ?: coinAccessLabel(uiState.value.progress.coins, 10)
    Screen.TRANSLATE -> toolStatus(uiState.value, open, RewardEconomy.PracticeTool.TRANSLATOR)
    Screen.CAMERA_TRANSLATE -> toolStatus(uiState.value, open, RewardEconomy.PracticeTool.CAMERA)
    Screen.STORY -> "Por capítulos"
    Screen.PETS, Screen.STORE -> "Premios con monedas"
    else -> null
}
