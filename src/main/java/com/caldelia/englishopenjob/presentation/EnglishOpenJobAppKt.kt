/*
 * Builds the app's top-level Compose flow for accounts and guests. themeContent picks one root
 * view from the account and learning state: intro, login, catalog error, session check, profile
 * setup, camera, or the main shell. AppReadyContent fills the shell with the current screen, the
 * companion guide, the rewarded coin button and the ad banner. Shared state travels as Compose
 * State and MutableState holders, and small readers and writers such as readAccountState and
 * writeScreen get or set their value. Routed navigation goes through navigate, which can park the
 * target in a pending-screen holder and raise a sign-in flag instead of moving; the open* helpers
 * park and raise directly.
 */
package com.caldelia.englishopenjob.presentation

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.R
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.LearningTheme
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.model.selectedPet
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.notifications.presentation.NotificationsScreen
import com.caldelia.englishopenjob.notifications.presentation.NotificationsUiState
import com.caldelia.englishopenjob.notifications.presentation.NotificationsViewModel
import com.caldelia.englishopenjob.presentation.components.AppNoticeDialog
import com.caldelia.englishopenjob.presentation.components.CatalogAdBanner
import com.caldelia.englishopenjob.presentation.components.CompanionGuide
import com.caldelia.englishopenjob.presentation.components.LearningAppShell
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.caldelia.englishopenjob.presentation.components.RewardedCoinButton
import com.caldelia.englishopenjob.presentation.screens.AccountScreen
import com.caldelia.englishopenjob.presentation.screens.CompanionsScreen
import com.caldelia.englishopenjob.presentation.screens.ConversationScreen
import com.caldelia.englishopenjob.presentation.screens.GameScreen
import com.caldelia.englishopenjob.presentation.screens.HomeScreen
import com.caldelia.englishopenjob.presentation.screens.InterviewTranslateScreen
import com.caldelia.englishopenjob.presentation.screens.IntroScreen
import com.caldelia.englishopenjob.presentation.screens.LEVEL_OPTIONS
import com.caldelia.englishopenjob.presentation.screens.LessonScreen
import com.caldelia.englishopenjob.presentation.screens.LiveCameraTranslateScreen
import com.caldelia.englishopenjob.presentation.screens.LoginScreen
import com.caldelia.englishopenjob.presentation.screens.OnboardingScreen
import com.caldelia.englishopenjob.presentation.screens.PathScreen
import com.caldelia.englishopenjob.presentation.screens.PracticeExamsScreen
import com.caldelia.englishopenjob.presentation.screens.PremiumScreen
import com.caldelia.englishopenjob.presentation.screens.PrivacyScreen
import com.caldelia.englishopenjob.presentation.screens.ProfileScreen
import com.caldelia.englishopenjob.presentation.screens.ResultsScreen
import com.caldelia.englishopenjob.presentation.screens.ReviewScreen
import com.caldelia.englishopenjob.presentation.screens.SessionScreen
import com.caldelia.englishopenjob.presentation.screens.StatsScreen
import com.caldelia.englishopenjob.presentation.screens.StoreScreen
import com.caldelia.englishopenjob.presentation.screens.StoryScreen
import com.caldelia.englishopenjob.presentation.screens.SuggestedJobScreen
import com.caldelia.englishopenjob.presentation.screens.SuggestionsScreen

/**
 * Returns the list held by the state; a composable that calls this reads the State, so it
 * recomposes when the list is replaced.
 */
private fun MutableState<List<Pair<String, String>>>.stringPairs(): List<Pair<String, String>> = value

/**
 * A new flag starts false; disabledFlag reads it and enabledFlag writes it.
 */
internal fun createDisabledFlag(): MutableState<Boolean> = mutableStateOf(false)

private fun MutableState<Boolean>.disabledFlag(): Boolean = value

/**
 * Writes whatever value it is given: navigate passes true to raise the sign-in prompt, and
 * handleBack passes false to lower it.
 */
private fun MutableState<Boolean>.enabledFlag(value: Boolean) {
    this.value = value
}

/**
 * Starts with no screen waiting; navigate stores the screen a signed-out user asked for, and
 * handleBack clears it with null.
 */
internal fun createPendingScreen(): MutableState<Screen?> = mutableStateOf<Screen?>(null)

private fun MutableState<Screen?>.pendingScreen(): Screen? = value

/**
 * Unlike the other flags this one starts true, so when handleBack receives a holder built here,
 * its first call only clears the flag and does not navigate.
 */
internal fun createPendingModal(): MutableState<Boolean> = mutableStateOf(true)

private fun MutableState<Boolean>.pendingModal(): Boolean = value

private fun MutableState<Boolean>.markPendingModal(value: Boolean) {
    this.value = value
}

/**
 * Starts false; handleBack sets it on the first qualifying back press by a signed-out user, so a
 * later press takes the last branch there.
 */
internal fun createRegisteredFlag(): MutableState<Boolean> = mutableStateOf(false)

private fun MutableState<Boolean>.registeredFlag(): Boolean = value

private fun MutableState<Boolean>.markRegisteredFlag(value: Boolean) {
    this.value = value
}

private fun MutableIntState.currentPager(): Int = intValue

private fun MutableState<Boolean>.adsEnabled(): Boolean = value

/**
 * Writes the flag as given; adsEnabled reads it back.
 */
internal fun MutableState<Boolean>.markAdsEnabled(value: Boolean) {
    this.value = value
}

internal fun MutableIntState.sessionPage(): Int = intValue

private fun MutableIntState.sessionCount(): Int = intValue

/**
 * Delegates to writePage, which stores any Int as given with no range check.
 */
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
    // The SDK is initialized only while the initialized state reads false and an activity exists;
    // a null activity skips this step without error.
    if (!readInitialized(initialized) && activity != null) ads.initialize(activity)
    // The count rises on every call, even when initialization was skipped; for example a stored 2
    // becomes 3.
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
    // Checked before the loading rules: a signed-out user who asks for ACCOUNT or NOTIFICATIONS
    // gets the screen stored in pendingScreen and the prompt raised, and the view model is not
    // asked to navigate.
    if (readAccountState(accountState).user == null &&
        setOf(Screen.ACCOUNT, Screen.NOTIFICATIONS).contains(screen)
    ) {
        writeScreen(pendingScreen, screen)
        authPrompt.enabledFlag(true)
        return
    }
    // && binds tighter than ||, so this reads (not loading and not recoveryRequired) or the target
    // is ACCOUNT, PRIVACY or PREMIUM. For example, while loading, PRIVACY still navigates, but
    // PATH falls through to the notice below.
    if (!readLearningState(learningState).loading && !readLearningState(learningState).recoveryRequired ||
        setOf(Screen.ACCOUNT, Screen.PRIVACY, Screen.PREMIUM).contains(screen)
    ) {
        model.navigate(screen)
        return
    }
    // Reached only when loading or recovery blocks the target; loading is tested first, so when
    // both are true the loading message wins.
    model.notify(
        if (readLearningState(learningState).loading) "Espera a que termine de cargar tu aprendizaje."
        else "Recupera tu progreso para continuar aprendiendo."
    )
}

/**
 * A back press has three outcomes in order: a raised pending modal is cleared with no navigation;
 * otherwise a signed-out user not yet marked registered is marked and sent HOME; otherwise the
 * sign-in prompt and the parked screen are both cleared before going HOME.
 */
internal fun handleBack(
    model: LearningViewModel,
    pendingModal: MutableState<Boolean>,
    accountState: State<AccountUiState>,
    registered: MutableState<Boolean>,
    authPrompt: MutableState<Boolean>,
    pendingScreen: MutableState<Screen?>,
) {
    if (pendingModal.pendingModal()) {
        pendingModal.markPendingModal(false)
    } else if (readAccountState(accountState).user == null && !registered.registeredFlag()) {
        // The flag is set before navigating, so a second back press by the same signed-out user
        // takes the final branch and clears the prompt.
        registered.markRegisteredFlag(true)
        model.navigate(Screen.HOME)
    } else {
        authPrompt.enabledFlag(false)
        // Null drops the target that navigate parked for a signed-out user, together with the
        // prompt lowered above.
        writeScreen(pendingScreen, null)
        model.navigate(Screen.HOME)
    }
}

/**
 * Shows profile setup for the given catalog, saves the chosen profile through
 * saveOnboardingProfile, and offers league joining only when a user id is present.
 */
@Composable
internal fun Onboarding(
    userId: String?,
    model: LearningViewModel,
    accountModel: AccountViewModel,
    container: AppContainer,
    accountState: State<AccountUiState>,
    catalog: Catalog,
) {
    // A guest (null userId) passes null as onJoinLeague; for a user the lambda is remembered per
    // container and userId, so the same instance is reused until either changes.
    val joinLeague: (suspend (String) -> Unit)? = if (userId == null) {
        null
    } else {
        // The fully qualified name calls the top-level joinLeague rather than this local value of
        // the same name.
        remember<suspend (String) -> Unit>(container, userId) {
            { leagueCode -> com.caldelia.englishopenjob.presentation.joinLeague(container, userId, leagueCode) }
        }
    }
    // key discards the block's remembered state when the user id or the catalog language code
    // changes, so switching account or language builds the onboarding screen anew.
    key(userId, catalog.language?.code) {
        // A missing user or name yields an empty display name, and a missing user or theme falls
        // back to the FOREST theme code.
        val displayName = readAccountState(accountState).user?.displayName ?: ""
        val theme = readAccountState(accountState).user?.theme ?: LearningTheme.FOREST.code
        // Remembered per model, user id and account model so OnboardingScreen keeps one callback
        // until one of them changes.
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

/**
 * The profile is always saved to the learning model; the theme is also sent to the account model
 * only when a user id exists, so a null id saves the profile alone.
 */
internal fun saveOnboardingProfile(
    model: LearningViewModel,
    userId: String?,
    accountModel: AccountViewModel,
    profile: Profile,
) {
    model.saveProfile(profile)
    if (userId != null) {
        accountModel.theme(profile.theme)
    }
}

// Root content of the app: picks the screen to show (intro, login, loading error, session check,
// profile setup, camera, or the main shell with its dialogs) from the state it is given.
@Composable
internal fun themeContent(
    readingOfferVisible: Boolean,
    storedAccountId: String?,
    rewardedRequests: Int,
    adsDismissed: Boolean,
    accountModel: AccountViewModel,
    guestModeActive: Boolean,
    loginVisible: MutableState<Boolean>,
    returnScreen: MutableState<Screen?>,
    learningModel: LearningViewModel,
    learningState: LearningUiState,
    cameraUnlocked: Boolean,
    accountState: AccountUiState,
    ads: EnglishOpenJobAds,
    catalogContent: @Composable (Catalog) -> Unit,
    notificationsState: NotificationsUiState,
    demoAds: Boolean,
    activity: Activity?,
    game: GameUiState,
    bannerUnit: String?,
    voiceController: VoiceController,
    rewardedAction: RewardedCoinAction?,
    onExport: () -> Unit,
    onImport: () -> Unit,
    container: AppContainer,
    gameModel: GameViewModel,
    announcements: List<Pair<String, String>>,
    notificationsModel: NotificationsViewModel,
    adRulesReady: Boolean,
    adReadiness: Boolean,
    onAddGuest: () -> Unit,
    onLogin: () -> Unit,
    onExitGuest: () -> Unit,
    onNavigate: (Screen) -> Unit,
) {
    // signedIn gates only the notice dialogs below; the choice of root view reads
    // accountState.user directly.
    val signedIn = accountState.user != null
    // The intro shows once per launch; a pending camera request survives the sign-in it asked for.
    val showIntro = rememberSaveable { mutableStateOf(true) }
    val pendingCamera = rememberSaveable { mutableStateOf(false) }
    // coinNotice mirrors rewardedRequests: the effect rewrites it whenever rewardedRequests
    // changes, and dismissing the coin dialog sets it to 0 until the next change.
    val coinNotice = remember { mutableIntStateOf(0) }
    LaunchedEffect(rewardedRequests) { coinNotice.intValue = rewardedRequests }

    // La cámara sin desbloquear pide iniciar sesión a los invitados antes de abrirse.
    fun openScreen(screen: Screen) {
        // When the request is parked, onNavigate is never called; the guest branch of LoginScreen
        // below picks the request up again.
        if (screen == Screen.CAMERA_TRANSLATE &&
            accountState.user == null &&
            !RewardEconomy.toolUnlocked(learningState.progress, RewardEconomy.PracticeTool.CAMERA)
        ) {
            pendingCamera.value = true
            onLogin()
        } else {
            onNavigate(screen)
        }
    }

    // Notices appear only when the learning state belongs to the stored account, has a catalog,
    // needs no recovery and has no pending session, so they are never composed in the same pass as
    // the session dialog, which needs a pending session.
    if (signedIn &&
        learningState.accountId == storedAccountId &&
        learningState.catalog != null &&
        learningState.recoveryRequired == false &&
        learningState.pendingSession == null
    ) {
        // when takes the first match, so a coin notice hides any message until it is dismissed;
        // for example coinNotice 5 with a pending message shows the coin dialog first and the
        // message after.
        when {
            coinNotice.intValue > 0 -> AppNoticeDialog(
                message = "Las monedas ya están en tu saldo.",
                coins = coinNotice.intValue,
                onDismiss = { coinNotice.intValue = 0 }
            )
            learningState.message != null -> AppNoticeDialog(
                message = learningState.message!!,
                onDismiss = DismissMessageAction(learningModel)
            )
        }
    }
    when {
        // Branches are tested in order, so while the intro is pending nothing else is shown, and
        // each later branch can rely on every earlier condition being false.
        showIntro.value -> IntroScreen(onFinishIntro = { showIntro.value = false })
        // Inicio de sesión pedido, o modo invitado aún sin aceptar, mientras no hay cuenta.
        (loginVisible.value || !guestModeActive) && accountState.user == null -> LoginScreen(
            state = accountState,
            viewModel = accountModel,
            onContinueAsGuest = {
                onExitGuest()
                onAddGuest()
                if (pendingCamera.value) {
                    // pendingCamera is cleared either way; the camera opens only if the tool is
                    // already unlocked, because a guest still has no user and would otherwise meet
                    // the login check in openScreen again.
                    pendingCamera.value = false
                    if (RewardEconomy.toolUnlocked(learningState.progress, RewardEconomy.PracticeTool.CAMERA)) {
                        learningModel.navigate(Screen.CAMERA_TRANSLATE)
                    }
                }
            }
        )
        // Reached only with no catalog and loading finished, for example a first launch that could
        // not reach the server.
        learningState.catalog == null && !learningState.loading -> Page(
            "Contenido de EnglishOpenJob",
            "La primera descarga necesita conexión con el servidor."
        ) {
            // Retry is built from the learning model, and the sign-out button below is offered
            // only to a signed-in account.
            Button(onClick = RetryCatalogAction(learningModel), enabled = !learningState.loading) {
                Text("Reintentar carga")
            }
            if (accountState.user != null) {
                OutlinedButton(onClick = LogoutAction(accountModel)) { Text("Salir de la cuenta") }
            }
        }
        // Shown whenever the learning state's account id differs from the signed-in user's id,
        // with null for a guest; SessionScreen gets null and an empty callback.
        learningState.accountId != accountState.user?.id ->
            SessionScreen(null) {}
        // No profile yet: the supplied catalog content fills the whole screen; the !! relies on
        // the catalog check in this same condition.
        !learningState.loading &&
            !learningState.recoveryRequired &&
            learningState.progress.profile == null &&
            learningState.catalog != null ->
            Surface(modifier = Modifier.fillMaxSize()) {
                catalogContent(learningState.catalog!!)
            }
        // The camera replaces the whole shell only when it is the current screen, learning is
        // idle, and either cameraUnlocked is set or the CAMERA tool is unlocked; its back action
        // goes to TRANSLATE through openScreen.
        learningState.screen == Screen.CAMERA_TRANSLATE &&
            !learningState.loading &&
            !learningState.recoveryRequired &&
            (cameraUnlocked || RewardEconomy.toolUnlocked(learningState.progress, RewardEconomy.PracticeTool.CAMERA)) -> {
            LiveCameraTranslateScreen(onBack = { openScreen(Screen.TRANSLATE) })
        }
        else -> {
            // collectAsState subscribes to the ads flows, so the shell recomposes with new reward
            // and limit values as they arrive.
            val coinReward = ads.coinReward.collectAsState().value
            val coinDailyLimit = ads.coinDailyLimit.collectAsState().value
            // The user name falls back from profile name to account display name to Invitado;
            // streak and pending difficulties come from the model's rules only when both profile
            // and catalog exist, else 0. The body hands AppReadyContent the plain values wrapped
            // in rememberUpdatedState, so it reads State holders that follow the latest values.
            LearningAppShell(
                currentScreen = learningState.screen,
                userName = learningState.progress.profile?.name ?: accountState.user?.displayName ?: "Invitado",
                userEmail = accountState.user?.email ?: "Progreso guardado en este dispositivo",
                selectedLanguage = learningState.catalog?.language?.name ?: "Aprendizaje",
                coins = learningState.progress.coins,
                xp = learningState.progress.xp,
                streak = if (learningState.progress.profile != null && learningState.catalog != null) learningModel.rules.streak(learningState.progress) else 0,
                pendingDifficulties = if (learningState.progress.profile != null && learningState.catalog != null) learningModel.rules.errors(learningState.progress).size else 0,
                lessonsEnabled = learningState.progress.profile != null && learningState.recoveryRequired.not() && learningState.loading.not(),
                busy = accountState.loading,
                onNavigate = ::openScreen,
                onSignOut = {
                    if (accountState.user == null) {
                        pendingCamera.value = false
                        onLogin()
                    } else {
                        accountModel.logout()
                    }
                },
                unreadNotifications = if (notificationsState.userId == accountState.user?.id) {
                    notificationsState.unreadCount
                } else {
                    0L
                },
                guestMode = accountState.user == null,
                translateTitle = { screen ->
                    if (screen == Screen.CAMERA_TRANSLATE || cameraUnlocked ||
                        RewardEconomy.toolUnlocked(learningState.progress, RewardEconomy.PracticeTool.CAMERA)
                    ) {
                        "Voz y cámara"
                    } else {
                        "Traductor de voz"
                    }
                },
                coinReward = coinReward,
                coinDailyLimit = coinDailyLimit
            ) { contentPadding ->
                AppReadyContent(
                    adsEnabled = readingOfferVisible,
                    plusActive = cameraUnlocked,
                    demoAds = demoAds,
                    activity = activity,
                    uiState = rememberUpdatedState(learningState),
                    gameState = rememberUpdatedState(game),
                    adUnitIdState = rememberUpdatedState(bannerUnit),
                    catalogContent = catalogContent,
                    model = learningModel,
                    voiceController = voiceController,
                    accountState = rememberUpdatedState(accountState),
                    // The scaffold body asks for sign-in with the screen to return to, as the root's navigation does.
                    returnScreen = returnScreen,
                    loginVisible = loginVisible,
                    action = rewardedAction,
                    onExport = onExport,
                    onRestoreBackup = onImport,
                    onSignIn = onLogin,
                    accountModel = accountModel,
                    signedInUserId = accountState.user?.id,
                    container = container,
                    gameModel = gameModel,
                    ads = ads,
                    homeCardsState = rememberUpdatedState(announcements),
                    notificationsModel = notificationsModel,
                    adsAllowedState = rememberUpdatedState(adReadiness),
                    bannerReadyState = rememberUpdatedState(adRulesReady),
                    innerPadding = contentPadding,
                )
            }
            // La sesión pendiente se avisa sobre el contenido principal
            if (learningState.pendingSession != null) {
                // Composed after the shell so the dialog overlays it. Continuar replaces the running
                // session with the pending one; Cancelar or a tap outside discards the pending one.
                AlertDialog(
                    onDismissRequest = { dismissSession(learningModel) },
                    confirmButton = { confirmSessionButton(learningModel) },
                    dismissButton = { declineSessionButton(learningModel) },
                    title = { Text("¿Sustituir la sesión en curso?") },
                    text = { Text("Los ejercicios sin terminar no se registrarán.") }
                )
            }
        }
    }
}

// Content of the app scaffold: lays out the current screen inside the scaffold padding,
// with the loading and recovery states, the companion guide, the rewarded coin button
// and the ad banner.
@Composable
private fun AppReadyContent(
    adsEnabled: Boolean,
    plusActive: Boolean,
    demoAds: Boolean,
    activity: Activity?,
    uiState: State<LearningUiState>,
    gameState: State<GameUiState>,
    adUnitIdState: State<String?>,
    catalogContent: @Composable (Catalog) -> Unit,
    model: LearningViewModel,
    voiceController: VoiceController,
    accountState: State<AccountUiState>,
    returnScreen: MutableState<Screen?>,
    loginVisible: MutableState<Boolean>,
    action: RewardedCoinAction?,
    onExport: () -> Unit,
    onRestoreBackup: () -> Unit,
    onSignIn: () -> Unit,
    accountModel: AccountViewModel,
    signedInUserId: String?,
    container: AppContainer,
    gameModel: GameViewModel,
    ads: EnglishOpenJobAds,
    homeCardsState: State<List<Pair<String, String>>>,
    notificationsModel: NotificationsViewModel,
    adsAllowedState: State<Boolean>,
    bannerReadyState: State<Boolean>,
    innerPadding: androidx.compose.foundation.layout.PaddingValues,
) {
                // Each State is read once here, so this body recomposes when any of them changes
                // and the rest of the function works with plain snapshots.
                val ui = uiState.value
                val game = gameState.value
                val account = accountState.value
                val screen = ui.screen
                // Screens that keep the ad banner slot.
                val showBannerSlot = when (screen) {
                    Screen.HOME, Screen.PATH, Screen.REVIEW, Screen.STORY, Screen.STATS, Screen.PETS, Screen.STORE -> true
                    // The game screen keeps the banner only while no run is in progress, that is
                    // while game.run is null.
                    Screen.GAME -> game.run == null
                    else -> false
                }
                // Screens that hide the rewarded coin button.
                val showFloatingRewardSlot = when (screen) {
                    // Every screen not listed shows the button, and GAME shows it only while
                    // game.run is null.
                    Screen.LESSON, Screen.TALK, Screen.PREMIUM, Screen.PRIVACY, Screen.ACCOUNT, Screen.TRANSLATE, Screen.CAMERA_TRANSLATE, Screen.SUGGESTIONS, Screen.EXAMS -> false
                    Screen.GAME -> game.run == null
                    else -> true
                }
                // Ads need the offer flag on, no Plus, learning idle, no recovery and a profile;
                // for example a Plus user never sees the banner or the reward button, whatever the
                // screen.
                val adsEligible = adsEnabled &&
                    !plusActive &&
                    !ui.loading &&
                    !ui.recoveryRequired &&
                    ui.progress.profile != null
                // Demo mode swaps in the fixed id demo; otherwise the id may be null, which keeps
                // the banner out below.
                val adUnitId = if (demoAds) "demo" else adUnitIdState.value
                // learningReady decides whether the companion guide appears: only for screens
                // outside this set, with learning idle, and on GAME only without a run. For
                // example PATH qualifies while HOME does not.
                val learningReady = !ui.loading &&
                    !ui.recoveryRequired &&
                    screen !in setOf(
                        Screen.HOME,
                        Screen.LESSON,
                        Screen.TALK,
                        Screen.TRANSLATE,
                        Screen.CAMERA_TRANSLATE,
                        Screen.SUGGESTIONS,
                        Screen.EXAMS,
                        Screen.JOBS,
                        Screen.PETS,
                    ) &&
                    (screen != Screen.GAME || game.run == null)
                // Keyed on screen, so moving to another screen starts the guide expanded again,
                // and rememberSaveable keeps the choice across configuration changes.
                var showCompanionGuide by rememberSaveable(screen) { mutableStateOf(true) }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                ) {
                    // The expanded guide sits above the content box in the column; the collapsed
                    // guide is overlaid inside the box further down, and each one's onToggle
                    // switches to the other.
                    if (learningReady) {
                        val currentProfile = ui.progress.profile
                        if (showCompanionGuide && currentProfile != null) {
                            CompanionGuide(
                                pet = selectedPet(currentProfile),
                                screen = screen,
                                expanded = true,
                                onToggle = { expanded ->
                                    showCompanionGuide = expanded
                                },
                            )
                        }
                    }
                    // weight(1f) gives the box all height left after the guide and before the
                    // banner, which keeps the banner at the bottom of the column.
                    Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        // Loading beats recovery, which beats a missing profile; only after those
                        // does the current screen decide the content.
                        when {
                            ui.loading -> Column(
                                modifier = Modifier.fillMaxSize(),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center,
                            ) {
                                CircularProgressIndicator()
                                Text("Cargando tu aprendizaje…")
                            }

                            ui.recoveryRequired -> Page(
                                "Recuperemos tu progreso",
                                "No se sobrescribieron tus datos.",
                            ) {
                                // Retry and reset go to the learning model, while export, restore
                                // and sign-in use callbacks from the caller.
                                RecoveryActions(
                                    onRetry = RetryCatalogAction(model),
                                    onExport = onExport,
                                    onReset = model::reset,
                                    onRestoreBackup = onRestoreBackup,
                                    onSignIn = onSignIn,
                                )
                            }

                            // Without a profile the supplied catalog content replaces every
                            // screen.
                            ui.progress.profile == null -> catalogContent(ui.catalog!!)
                            else -> when (screen) {
                                Screen.HOME -> Column {
                                    // Home lists each (title, body) pair as a card in list order,
                                    // then the home screen; an empty list shows only the home
                                    // screen.
                                    homeCardsState.value.forEach { (title, body) ->
                                        Card(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(vertical = 4.dp),
                                        ) { CardTextColumn(title, body) }
                                    }
                                    HomeScreen(ui, model)
                                }

                                Screen.LESSON -> LessonScreen(ui, model, voiceController)
                                // key(ui.accountId) rebuilds the exam screen's remembered state on
                                // an account change, and the speech tag falls back to en-US
                                // without a language. Finishing goes through navigate, so a
                                // blocked learning state gets a notice instead of REVIEW.
                                Screen.EXAMS -> key(ui.accountId) {
                                    PracticeExamsScreen(
                                        xp = ui.progress.xp,
                                        voice = voiceController,
                                        languageTag = ui.catalog?.language?.speechTag ?: "en-US",
                                        onFinished = { navigateToReview(model, accountState, returnScreen, loginVisible, uiState) },
                                    )
                                }
                                Screen.TALK -> ConversationScreen(ui, model, voiceController, action)
                                // The translator needs Plus or the TRANSLATOR tool unlocked;
                                // otherwise PracticeToolUnlock offers it with the current coin
                                // balance.
                                Screen.TRANSLATE -> if (plusActive || RewardEconomy.toolUnlocked(
                                        ui.progress,
                                        RewardEconomy.PracticeTool.TRANSLATOR,
                                    )
                                ) {
                                    key(ui.accountId) {
                                        val profile = ui.progress.profile
                                        // Profession and track names are found by id in the
                                        // catalog, and the level name by matching level.toString()
                                        // against LEVEL_OPTIONS; any miss, or no profile, passes
                                        // null.
                                        InterviewTranslateScreen(
                                            voice = voiceController,
                                            notify = LearningNotifier(model),
                                            profile = profile,
                                            accountId = ui.accountId,
                                            professionName = ui.catalog?.professions?.find { it.id == profile?.profession }?.name,
                                            trackName = ui.catalog?.tracks?.find { it.id == profile?.track }?.name,
                                            levelName = LEVEL_OPTIONS.find { it.first == profile?.level?.toString() }?.second,
                                        )
                                    }
                                } else PracticeToolUnlock(
                                    ui.progress.coins,
                                    RewardEconomy.PracticeTool.TRANSLATOR,
                                    model,
                                    action,
                                )
                                // Reaching CAMERA_TRANSLATE here means the camera branch in
                                // themeContent did not take over, so neither cameraUnlocked nor
                                // the CAMERA tool is unlocked, and only the unlock offer is shown.
                                Screen.CAMERA_TRANSLATE -> PracticeToolUnlock(
                                    ui.progress.coins,
                                    RewardEconomy.PracticeTool.CAMERA,
                                    model,
                                    action,
                                )
                                Screen.PATH -> PathScreen(ui, model)
                                Screen.REVIEW -> ReviewScreen(ui, model)
                                Screen.STORY -> StoryScreen(ui, model)
                                Screen.PETS -> CompanionsScreen(ui, model, action)
                                // onFinished reads the run from gameState when it fires, and
                                // completeGame does nothing without a run; localMode is true for
                                // guests, and the map action parks GAME and raises loginVisible.
                                Screen.GAME -> GameScreen(
                                    state = game,
                                    model = gameModel,
                                    progress = ui.progress,
                                    voice = voiceController,
                                    onBack = { navigateHome(model) },
                                    onOpenStore = { model.navigate(Screen.STORE) },
                                    onFinished = { completeGame(gameState, model, gameModel) },
                                    onCoins = GameEntrySpender(model),
                                    onSpendHint = HintCoinsSpender(model),
                                    onSpendRevive = ReviveCoinsSpender(model),
                                    ads = ads,
                                    adsAllowed = adsAllowedState.value,
                                    action = action,
                                    localMode = account.user == null,
                                    plusActive = plusActive,
                                    onOpenMap = { openGame(returnScreen, loginVisible) },
                                )
                                Screen.RESULTS -> ResultsScreen(ui, model)
                                Screen.JOBS -> SuggestedJobScreen(ui, model, voiceController)
                                Screen.PRIVACY -> PrivacyScreen()
                                // Suggestions unlock only with a signed-in id; otherwise the
                                // account action parks SUGGESTIONS and raises loginVisible.
                                Screen.SUGGESTIONS -> SuggestionsScreen(
                                    unlocked = signedInUserId != null,
                                    onOpenAccount = { openSuggestions(returnScreen, loginVisible) },
                                    onSubmit = SuggestionSubmitter(container),
                                )
                                Screen.PROFILE -> ProfileScreen(
                                    ui = ui,
                                    model = model,
                                    onExport = onExport,
                                    onRestoreBackup = onRestoreBackup,
                                    // A guest is asked to sign in; an account signs out.
                                    onFinished = { onAccountClick(accountModel, accountState, returnScreen, loginVisible) },
                                    loading = account.loading,
                                    onChangeTheme = if (account.user == null) LearningThemeSetter(model) else AccountThemeSetter(accountModel),
                                    localMode = account.user == null,
                                )
                                // A guest on ACCOUNT gets the login screen in place of the account
                                // screen, and finishing it returns HOME.
                                Screen.ACCOUNT -> {
                                    if (account.user == null) {
                                        LoginScreen(account, accountModel, onFinished = { navigateHome(model) })
                                    } else {
                                        AccountScreen(
                                            account = account,
                                            accountModel = accountModel,
                                            sync = ui.sync,
                                            syncModel = model,
                                            referralRepository = container.referrals,
                                        )
                                    }
                                }

                                // The league panel's ranking action runs openStats, which parks
                                // STATS and raises loginVisible whether or not a user is signed
                                // in.
                                Screen.STATS -> StatsScreen(ui) {
                                    leagueSection(container, returnScreen, loginVisible, accountState)
                                }

                                // A guest sees an inline page whose button parks PREMIUM for after
                                // sign-in; an account sees the plans, and finishing them goes to
                                // GAME through navigate.
                                Screen.PREMIUM -> if (account.user == null) Page(
                                    "EnglishOpenJob Plus",
                                    "Puedes aprender gratis sin cuenta.",
                                ) { premiumPrompt(returnScreen, loginVisible) } else PremiumScreen(
                                    account = account,
                                    accountModel = accountModel,
                                    onFinished = { navigateToGame(model, accountState, returnScreen, loginVisible, uiState) },
                                )

                                Screen.STORE -> StoreScreen(ui, model, action)
                                // Without a signed-in id the let yields nothing and the box stays
                                // empty; deep links from notifications are mapped by
                                // navigateToRoute.
                                Screen.NOTIFICATIONS -> account.user?.id?.let {
                                    NotificationsScreen(
                                        accountId = it,
                                        viewModel = notificationsModel,
                                        onOpenDeepLink = { rawTarget ->
                                            navigateToRoute(model, rawTarget)
                                        },
                                    )
                                }
                            }
                        }
                        // The collapsed guide is composed after the content, so it draws over the
                        // top of the box.
                        val overlayProfile = ui.progress.profile
                        if (learningReady && !showCompanionGuide && overlayProfile != null) {
                            Box(modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth()) {
                                CompanionGuide(
                                    pet = selectedPet(overlayProfile),
                                    screen = screen,
                                    expanded = false,
                                    onToggle = { expanded ->
                                        showCompanionGuide = expanded
                                    },
                                )
                            }
                        }
                        // PETS and STORE are excluded here in addition to the slot rule; the
                        // button sits at the bottom end of the content box, 16dp in.
                        if (showFloatingRewardSlot && adsEligible && screen !in setOf(Screen.PETS, Screen.STORE)) {
                            RewardedCoinButton(
                                action,
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(16.dp),
                            )
                        }
                    }
                    // The banner needs a banner-slot screen, ad eligibility, ready rules, an
                    // activity and a unit id; demo mode skips the adsAllowed check, so on STATS
                    // with demoAds true and adsAllowed false the demo banner still shows.
                    if (showBannerSlot && adsEligible && bannerReadyState.value && activity != null &&
                        adUnitId != null && (demoAds || adsAllowedState.value)
                    ) {
                        Box(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                            CatalogAdBanner(ads, activity, adUnitId)
                        }
                    }
                }
}

/**
 * ページ内のボタン群と、リセット確認ダイアログ。
 */
@Composable
private fun ColumnScope.PageColumnContent(
    onNavigateToNext: () -> Unit,
    onPreReplay: () -> Unit,
    model: LearningViewModel,
) {
    // Next and preview only forward to their callbacks; the third button opens a confirmation
    // dialog.
    Button(onClick = onNavigateToNext) { Text(text = stringResource(R.string.next)) }
    Button(onClick = onPreReplay) { Text(text = stringResource(R.string.preview)) }

    // Held with remember, not rememberSaveable, so an open dialog is closed again after a
    // configuration change.
    var showDialog by remember { mutableStateOf(false) } // ダイアログ初期状態非表示
    TextButton(onClick = { showDialog = true }) {
        Text(stringResource(R.string.terms_of_service))
    }

    if (showDialog) {
        // Agreeing hides the dialog and then calls model.reset(); dismissing or disagreeing only
        // hides it.
        AlertDialog(
            onDismissRequest = { showDialog = false }, // 非表示設定
            title = { Text(stringResource(R.string.terms_of_service)) },
            confirmButton = { // ---- ダイアログを閉じて学習状態をリセット
                TextButton(
                    onClick = {
                        showDialog = false
                        model.reset()
                    },
                ) {
                    Text(text = stringResource(R.string.agree))
                }
            },
            dismissButton = { // ---- 押すとダイアログ非表示
                TextButton(onClick = { showDialog = false }) {
                    Text(text = stringResource(R.string.disagree))
                }
            },
        )
    }
}

/**
 * テキストカラムのパーツ
 */
@Composable
internal fun ColumnScope.CardTextColumn(
    title: String,
    body: String,
) {
    // Used for the home cards: the title in titleMedium above the body, padded 12dp inside the
    // card.
    Column(Modifier.padding(12.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(body)
    }
}

/**
 * Called from the profile screen's onFinished; it reads accountState at click time, not at
 * composition, so it acts on the user current when clicked.
 */
private fun onAccountClick(
    account: AccountViewModel,
    accountState: androidx.compose.runtime.State<AccountUiState>,
    returnScreen: MutableState<Screen?>,
    loginVisible: MutableState<Boolean>
) {
    // One click acts as a toggle: with no signed-in user it opens the account screen and raises
    // loginVisible, otherwise it logs the user out.
    if (accountState.value.user == null) {
        returnScreen.value = Screen.ACCOUNT
        loginVisible.value = true
    } else {
        account.logout()
    }
}

private fun navigateHome(learning: LearningViewModel) {
    learning.navigate(Screen.HOME)
}

// Maps a bottom bar route to its screen; any other route opens the account screen.
private fun navigateToRoute(learning: LearningViewModel, route: String) {
    // Only the exact strings home and path match; any other value, including a differently cased
    // one such as Path or an empty route, opens ACCOUNT.
    learning.navigate(
        if (route == "home") Screen.HOME
        else if (route == "path") Screen.PATH
        else Screen.ACCOUNT
    )
}

/**
 * Goes straight to the model, skipping the sign-in and loading checks in navigate.
 */
private fun navigatePremium(learning: LearningViewModel) {
    learning.navigate(Screen.PREMIUM)
}

/**
 * Like navigatePremium, this bypasses navigate and its sign-in and loading checks.
 */
private fun navigateStats(learning: LearningViewModel) {
    learning.navigate(Screen.STATS)
}

/**
 * Routes through navigate, so REVIEW is refused with a notice while loading or in recovery; REVIEW
 * is not one of the account screens, so no sign-in prompt is raised.
 */
private fun navigateToReview(
    learning: LearningViewModel,
    accountState: androidx.compose.runtime.State<AccountUiState>,
    returnScreen: MutableState<Screen?>,
    loginVisible: MutableState<Boolean>,
    learningState: androidx.compose.runtime.State<LearningUiState>
) {
    navigate(learning, accountState, returnScreen, loginVisible, learningState, Screen.REVIEW)
}

/**
 * Routes through navigate, so GAME follows the same loading and recovery rules as REVIEW above.
 */
private fun navigateToGame(
    learning: LearningViewModel,
    accountState: androidx.compose.runtime.State<AccountUiState>,
    returnScreen: MutableState<Screen?>,
    loginVisible: MutableState<Boolean>,
    learningState: androidx.compose.runtime.State<LearningUiState>
) {
    navigate(learning, accountState, returnScreen, loginVisible, learningState, Screen.GAME)
}

private fun openStats(returnScreen: MutableState<Screen?>, loginVisible: MutableState<Boolean>) {
    // Like openPremium, openSuggestions and openGame, this sets the target screen and raises
    // loginVisible together, whereas navigateStats goes through the learning view model instead.
    returnScreen.value = Screen.STATS
    loginVisible.value = true
}

/**
 * Used by premiumPrompt, so the guest premium page's button parks PREMIUM and asks for sign-in.
 */
private fun openPremium(returnScreen: MutableState<Screen?>, loginVisible: MutableState<Boolean>) {
    returnScreen.value = Screen.PREMIUM
    loginVisible.value = true
}

/**
 * Extends ColumnScope so its text and button stack inside the Page column that calls it.
 */
@Composable
private fun ColumnScope.premiumPrompt(returnScreen: MutableState<Screen?>, loginVisible: MutableState<Boolean>) {
    Text("Inicia sesión para consultar tus planes y contratar. Los precios se controlan en Payments.")
    Button(onClick = { openPremium(returnScreen, loginVisible) }) {
        Text("Ver planes premium")
    }
}

/**
 * Reads the run at call time; with no run nothing is recorded, otherwise the run and a
 * GameRewardSaver around the game model go to the learning model.
 */
private fun completeGame(gameState: androidx.compose.runtime.State<GameUiState>, learning: LearningViewModel, game: GameViewModel) {
    gameState.value.run?.let { run -> learning.completeGame(run, GameRewardSaver(game)) }
}

/**
 * Parks SUGGESTIONS for after sign-in and shows the login.
 */
private fun openSuggestions(returnScreen: MutableState<Screen?>, loginVisible: MutableState<Boolean>) {
    returnScreen.value = Screen.SUGGESTIONS
    loginVisible.value = true
}

/**
 * Parks GAME for after sign-in and shows the login.
 */
private fun openGame(returnScreen: MutableState<Screen?>, loginVisible: MutableState<Boolean>) {
    returnScreen.value = Screen.GAME
    loginVisible.value = true
}

/**
 * Writes any value, as enabledFlag does.
 */
private fun setFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * The current user id is null for guests; the ranking action goes through openStats.
 */
@Composable
private fun leagueSection(
    container: AppContainer,
    returnScreen: MutableState<Screen?>,
    loginVisible: MutableState<Boolean>,
    accountState: androidx.compose.runtime.State<AccountUiState>
) {
    com.caldelia.englishopenjob.presentation.screens.LeaguePanel(
        currentUserId = accountState.value.user?.id,
        league = container.league,
        onOpenRanking = { openStats(returnScreen, loginVisible) }
    )
}

/**
 * Tapping outside the session dialog counts as declining, the same confirmSession(false) that
 * Cancelar sends.
 */
private fun dismissSession(learning: LearningViewModel) {
    learning.confirmSession(false)
}

@Composable
private fun confirmSessionButton(learning: LearningViewModel) {
    // Only this button passes true to confirmSession.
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

/**
 * Plain readers: reading value inside a composition subscribes the caller to later changes.
 */
private fun readAccountState(state: State<AccountUiState>): AccountUiState = state.value

private fun readLearningState(state: State<LearningUiState>): LearningUiState = state.value

private fun readInitialized(state: State<Boolean>): Boolean = state.value

/**
 * Null clears the parked screen, as handleBack does.
 */
private fun writeScreen(state: MutableState<Screen?>, screen: Screen?) {
    state.value = screen
}

private fun writePage(state: MutableIntState, page: Int) {
    state.intValue = page
}

/**
 * No bound on the count; synchronizeInitialized passes the previous value plus one.
 */
private fun writeLaunchCount(state: MutableIntState, count: Int) {
    state.intValue = count
}

// The recovery page's actions: download again, keep a copy of the saved data, restore a backup, sign in, or, once
// confirmed, clear the local storage.
@Composable
private fun ColumnScope.RecoveryActions(
    onRetry: () -> Unit,
    onExport: () -> Unit,
    onRestoreBackup: () -> Unit,
    onSignIn: () -> Unit,
    onReset: () -> Unit,
) {
    // rememberSaveable keeps the confirmation open across configuration changes; onReset runs only
    // from Eliminar, after the dialog has been closed.
    var confirmReset by rememberSaveable { mutableStateOf(false) }
    Button(onClick = onRetry) { Text("Reintentar descarga") }
    OutlinedButton(onClick = onExport) { Text("Exportar datos guardados") }
    OutlinedButton(onClick = onRestoreBackup) { Text("Importar respaldo") }
    OutlinedButton(onClick = onSignIn) { Text("Iniciar sesión") }
    TextButton(onClick = { confirmReset = true }) { Text("Reiniciar almacenamiento") }
    // Tapping outside or Cancelar only closes the dialog and leaves local data alone.
    if (confirmReset) AlertDialog(
        onDismissRequest = { confirmReset = false },
        title = { Text("¿Eliminar datos locales?") },
        confirmButton = { TextButton(onClick = { confirmReset = false; onReset() }) { Text("Eliminar") } },
        dismissButton = { TextButton(onClick = { confirmReset = false }) { Text("Cancelar") } },
    )
}
