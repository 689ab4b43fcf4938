package com.caldelia.englishopenjob.presentation

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.LearningTheme
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.presentation.screens.OnboardingScreen

private fun MutableState<List<Pair<String, String>>>.stringPairs(): List<Pair<String, String>> = value

internal fun createDisabledFlag(): MutableState<Boolean> = mutableStateOf(false)

private fun MutableState<Boolean>.disabledFlag(): Boolean = value

private fun MutableState<Boolean>.enabledFlag(value: Boolean) {
    this.value = value
}

internal fun createPendingScreen(): MutableState<Screen?> = mutableStateOf<Screen?>(null)

private fun MutableState<Screen?>.pendingScreen(): Screen? = value

internal fun createPendingModal(): MutableState<Boolean> = mutableStateOf(true)

private fun MutableState<Boolean>.pendingModal(): Boolean = value

private fun MutableState<Boolean>.markPendingModal(value: Boolean) {
    this.value = value
}

internal fun createRegisteredFlag(): MutableState<Boolean> = mutableStateOf(false)

private fun MutableState<Boolean>.registeredFlag(): Boolean = value

private fun MutableState<Boolean>.markRegisteredFlag(value: Boolean) {
    this.value = value
}

private fun MutableIntState.currentPager(): Int = intValue

private fun MutableState<Boolean>.adsEnabled(): Boolean = value

internal fun MutableState<Boolean>.markAdsEnabled(value: Boolean) {
    this.value = value
}

internal fun MutableIntState.sessionPage(): Int = intValue

private fun MutableIntState.sessionCount(): Int = intValue

internal fun MutableIntState.selectPage(page: Int) {
    writePage(this, page)
}

// Starts the ads SDK once an activity is available and counts the launch.
internal fun synchronizeInitialized(
    activity: Activity?,
    ads: EnglishOpenJobAds,
    initialized: State<Boolean>,
    launchCount: MutableIntState,
) {
    // Ads start only when they are not yet initialized and an activity exists; the launch is
    // counted on every call either way.
    if (!readInitialized(initialized) && activity != null) ads.initialize(activity)
    writeLaunchCount(launchCount, launchCount.sessionCount() + 1)
}

// Signed-out users are asked to sign in before opening account screens; while the
// learning data is loading or needs recovery only a few screens stay reachable.
internal fun navigate(
    model: LearningViewModel,
    accountState: State<AccountUiState>,
    pendingScreen: MutableState<Screen?>,
    authPrompt: MutableState<Boolean>,
    learningState: State<LearningUiState>,
    screen: Screen,
) {
    // The requested screen is kept so it can be opened after sign-in; the prompt is shown instead
    // of navigating.
    if (readAccountState(accountState).user == null &&
        setOf(Screen.ACCOUNT, Screen.NOTIFICATIONS).contains(screen)
    ) {
        writeScreen(pendingScreen, screen)
        authPrompt.enabledFlag(true)
        return
    }
    // && binds tighter than ||, so ACCOUNT, PRIVACY and PREMIUM open even while loading or in
    // recovery; every other screen needs both flags false.
    if (!readLearningState(learningState).loading && !readLearningState(learningState).recoveryRequired ||
        setOf(Screen.ACCOUNT, Screen.PRIVACY, Screen.PREMIUM).contains(screen)
    ) {
        model.navigate(screen)
        return
    }
    // Loading takes priority in the message when both loading and recovery are set.
    model.notify(
        if (readLearningState(learningState).loading) "Espera a que termine de cargar tu aprendizaje."
        else "Recupera tu progreso para continuar aprendiendo."
    )
}

internal fun handleBack(
    model: LearningViewModel,
    pendingModal: MutableState<Boolean>,
    accountState: State<AccountUiState>,
    registered: MutableState<Boolean>,
    authPrompt: MutableState<Boolean>,
    pendingScreen: MutableState<Screen?>,
) {
    // Back first dismisses the pending modal, which starts shown, so the first back press never
    // leaves the screen.
    if (pendingModal.pendingModal()) {
        pendingModal.markPendingModal(false)
    } else if (readAccountState(accountState).user == null && !registered.registeredFlag()) {
        registered.markRegisteredFlag(true)
        model.navigate(Screen.HOME)
    } else {
        authPrompt.enabledFlag(false)
        writeScreen(pendingScreen, null)
        model.navigate(Screen.HOME)
    }
}

@Composable
internal fun Onboarding(
    userId: String?,
    model: LearningViewModel,
    accountModel: AccountViewModel,
    container: AppContainer,
    accountState: State<AccountUiState>,
    catalog: Catalog,
) {
    // Signed-out users get no league-join callback; the remembered lambda is rebuilt only when the
    // container or user changes.
    val joinLeague: (suspend (String) -> Unit)? = if (userId == null) {
        null
    } else {
        remember<suspend (String) -> Unit>(container, userId) {
            { leagueCode -> container.leagueRepository.joinLeague(userId, leagueCode) }
        }
    }
    // Changing the user or the course language discards the onboarding state and starts it again.
    key(userId, catalog.language?.code) {
        val displayName = readAccountState(accountState).user?.displayName ?: ""
        val theme = readAccountState(accountState).user?.theme ?: LearningTheme.FOREST.code
        val onProfile = remember(model, userId, accountModel) {
            { profile: Profile -> saveOnboardingProfile(model, userId, accountModel, profile) }
        }
        OnboardingScreen(
            catalog,
            onProfile,
            displayName,
            theme = theme,
            onJoinLeague = joinLeague,
        )
    }
}

internal fun saveOnboardingProfile(
    model: LearningViewModel,
    userId: String?,
    accountModel: AccountViewModel,
    profile: Profile,
) {
    model.saveProfile(profile)
    // The profile is always saved locally; the theme reaches the account only when signed in.
    if (userId != null) {
        accountModel.theme(profile.theme)
    }
}
