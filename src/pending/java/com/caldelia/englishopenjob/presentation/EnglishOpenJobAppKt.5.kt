package com.caldelia.englishopenjob.presentation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.domain.repository.VoiceController

private fun onAccountClick(
    account: AccountViewModel,
    accountState: androidx.compose.runtime.State<AccountUiState>,
    currentScreen: MutableState<Screen>,
    accountOpen: MutableState<Boolean>
) {
    // One click acts as a toggle: with no signed-in user it opens the account screen and raises
    // accountOpen, otherwise it logs the user out.
    if (accountState.value.user == null) {
        currentScreen.value = Screen.ACCOUNT
        accountOpen.value = true
    } else {
        account.logout()
    }
}

private fun navigateHome(learning: LearningViewModel) {
    learning.navigate(Screen.HOME)
}

// Maps a bottom bar route to its screen; any other route opens the account screen.
private fun navigateToRoute(learning: LearningViewModel, route: String) {
    learning.navigate(
        if (route == "home") Screen.HOME
        else if (route == "path") Screen.PATH
        else Screen.ACCOUNT
    )
}

private fun navigatePremium(learning: LearningViewModel) {
    learning.navigate(Screen.PREMIUM)
}

private fun navigateStats(learning: LearningViewModel) {
    learning.navigate(Screen.STATS)
}

private fun navigateToReview(
    learning: LearningViewModel,
    accountState: androidx.compose.runtime.State<AccountUiState>,
    currentScreen: MutableState<Screen>,
    accountOpen: MutableState<Boolean>,
    learningState: androidx.compose.runtime.State<LearningUiState>
) {
    // Differs from navigateToGame only in the target screen handed to navigate.
    navigate(learning, accountState, currentScreen, accountOpen, learningState, Screen.REVIEW)
}

private fun navigateToGame(
    learning: LearningViewModel,
    accountState: androidx.compose.runtime.State<AccountUiState>,
    currentScreen: MutableState<Screen>,
    accountOpen: MutableState<Boolean>,
    learningState: androidx.compose.runtime.State<LearningUiState>
) {
    navigate(learning, accountState, currentScreen, accountOpen, learningState, Screen.GAME)
}

private fun openStats(currentScreen: MutableState<Screen>, accountOpen: MutableState<Boolean>) {
    // Like openPremium, openSuggestions and openGame, this sets the target screen and raises
    // accountOpen together, whereas navigateStats goes through the learning view model instead.
    currentScreen.value = Screen.STATS
    accountOpen.value = true
}

private fun openPremium(currentScreen: MutableState<Screen>, accountOpen: MutableState<Boolean>) {
    currentScreen.value = Screen.PREMIUM
    accountOpen.value = true
}

@Composable
private fun ColumnScope.premiumPrompt(currentScreen: MutableState<Screen>, accountOpen: MutableState<Boolean>) {
    Text("Inicia sesión para consultar tus planes y contratar. Los precios se controlan en Payments.")
    // Routes to the premium screen through openPremium rather than the learning view model.
    Button(onClick = { openPremium(currentScreen, accountOpen) }) {
        Text("Ver planes premium")
    }
}

private fun completeGame(gameState: androidx.compose.runtime.State<GameUiState>, learning: LearningViewModel, game: GameViewModel) {
    // Does nothing when the game state holds no run; errors from completing the run go to the game
    // view model's onGameError.
    gameState.value.run?.let { run -> learning.completeGame(run, game::onGameError) }
}

private fun openSuggestions(currentScreen: MutableState<Screen>, accountOpen: MutableState<Boolean>) {
    currentScreen.value = Screen.SUGGESTIONS
    accountOpen.value = true
}

private fun openGame(currentScreen: MutableState<Screen>, accountOpen: MutableState<Boolean>) {
    currentScreen.value = Screen.GAME
    accountOpen.value = true
}

private fun setFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

@Composable
private fun leagueSection(
    container: AppContainer,
    currentScreen: MutableState<Screen>,
    accountOpen: MutableState<Boolean>,
    accountState: androidx.compose.runtime.State<AccountUiState>
) {
    // The user id is null while nobody is signed in.
    com.caldelia.englishopenjob.presentation.screens.LeaguePanel(
        currentUserId = accountState.value.user?.id,
        league = container.league,
        onOpenRanking = { openStats(currentScreen, accountOpen) }
    )
}

private fun dismissSession(learning: LearningViewModel) {
    // Has the same effect as the Cancelar button: the pending session is confirmed with false.
    learning.confirmSession(false)
}

@Composable
private fun confirmSessionButton(learning: LearningViewModel) {
    TextButton(onClick = { learning.confirmSession(true) }) {
        Text("Continuar")
    }
}

@Composable
private fun declineSessionButton(learning: LearningViewModel) {
    TextButton(onClick = { learning.confirmSession(false) }) {
        Text("Cancelar")
    }
}

// Releases the voice controller when the effect leaves the composition.
private fun DisposableEffectScope.disposeVoice(controller: VoiceController): DisposableEffectResult =
    onDispose { controller.release() }
