package com.caldelia.englishopenjob.presentation

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.selectedPet
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.notifications.presentation.NotificationsScreen
import com.caldelia.englishopenjob.notifications.presentation.NotificationsViewModel
import com.caldelia.englishopenjob.presentation.components.CatalogAdBanner
import com.caldelia.englishopenjob.presentation.components.CompanionGuide
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.caldelia.englishopenjob.presentation.components.RewardedCoinButton
import com.caldelia.englishopenjob.presentation.screens.AccountScreen
import com.caldelia.englishopenjob.presentation.screens.CompanionsScreen
import com.caldelia.englishopenjob.presentation.screens.ConversationScreen
import com.caldelia.englishopenjob.presentation.screens.GameScreen
import com.caldelia.englishopenjob.presentation.screens.HomeScreen
import com.caldelia.englishopenjob.presentation.screens.InterviewTranslateScreen
import com.caldelia.englishopenjob.presentation.screens.LEVEL_OPTIONS
import com.caldelia.englishopenjob.presentation.screens.LessonScreen
import com.caldelia.englishopenjob.presentation.screens.LoginScreen
import com.caldelia.englishopenjob.presentation.screens.PathScreen
import com.caldelia.englishopenjob.presentation.screens.PracticeExamsScreen
import com.caldelia.englishopenjob.presentation.screens.PremiumScreen
import com.caldelia.englishopenjob.presentation.screens.PrivacyScreen
import com.caldelia.englishopenjob.presentation.screens.ProfileScreen
import com.caldelia.englishopenjob.presentation.screens.ResultsScreen
import com.caldelia.englishopenjob.presentation.screens.ReviewScreen
import com.caldelia.englishopenjob.presentation.screens.StatsScreen
import com.caldelia.englishopenjob.presentation.screens.StoreScreen
import com.caldelia.englishopenjob.presentation.screens.StoryScreen
import com.caldelia.englishopenjob.presentation.screens.SuggestedJobScreen
import com.caldelia.englishopenjob.presentation.screens.SuggestionsScreen

// Content of the app scaffold: lays out the current screen inside the scaffold padding,
// with the loading and recovery states, the companion guide, the rewarded coin button
// and the ad banner.
@Composable
private fun EnglishOpenJobAppContent(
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
    accountSheetOpen: MutableState<Boolean>,
    inviteDialogOpen: MutableState<Boolean>,
    action: RewardedCoinAction,
    onRestoreBackup: () -> Unit,
    onSignInWithGoogle: () -> Unit,
    accountModel: AccountViewModel,
    suggestions: String?,
    container: AppContainer,
    gameModel: GameViewModel,
    ads: EnglishOpenJobAds,
    homeCardsState: MutableState<List<Pair<String, String>>>,
    notificationsModel: NotificationsViewModel,
    adsAllowedState: MutableState<Boolean>,
    bannerReadyState: State<Boolean>,
    innerPadding: androidx.compose.foundation.layout.PaddingValues,
) {
                // Reading each State's value here subscribes this composable, so any change to
                // learning, game or account state recomposes the whole layout.
                val ui = uiState.value
                val game = gameState.value
                val account = accountState.value
                val screen = ui.screen
                // Screen ordinals that keep the ad banner slot.
                val showBannerSlot = when (screen.ordinal) {
                    0, 1, 4, 6, 8, 14, 15 -> true
                    13 -> game.run == null
                    else -> false
                }
                // Screen ordinals that hide the rewarded coin button.
                val showFloatingRewardSlot = when (screen.ordinal) {
                    // Also ordinal-based, so the same care applies when the Screen enum changes.
                    // Every ordinal not listed shows the button, and ordinal 13 shows it only
                    // while game.run is null.
                    2, 5, 9, 10, 11, 16, 17, 19, 20 -> false
                    13 -> game.run == null
                    else -> true
                }
                // Ads need all five conditions. A Plus user, a loading or recovering state, or a
                // missing profile each suppresses both the banner and the rewarded button.
                val adsEligible = adsEnabled &&
                    !plusActive &&
                    !ui.loading &&
                    !ui.recoveryRequired &&
                    ui.progress.profile != null
                // In demo mode the unit id is never null. Otherwise it may be null, and the banner
                // check below then skips the banner.
                val adUnitId = if (demoAds) "demo" else adUnitIdState.value
                // The companion guide appears only on screens outside this set, and on GAME only
                // while no run is in progress.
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
                // Keyed by screen, so every screen change resets the guide to expanded.
                // rememberSaveable keeps the choice across configuration changes on the same
                // screen.
                var showCompanionGuide by rememberSaveable(screen) { mutableStateOf(true) }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                ) {
                    // The expanded guide takes its own row above the content and shrinks the
                    // weighted Box. The collapsed form is drawn over the Box instead.
                    // showCompanionGuide makes the two mutually exclusive.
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
                    // weight(1f) gives the content whatever height is left after the expanded
                    // guide and the banner.
                    Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        // Branch order matters. Loading wins over recovery, and recovery wins over
                        // the catalog, so a recovering user never reaches the screen switch.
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
                                RecoveryActions(
                                    onRetry = { model.process(ProfileIntent.Retry) },
                                    onRestoreBackup = onRestoreBackup,
                                    onSignInWithGoogle = onSignInWithGoogle,
                                )
                            }

                            // Assumes the catalog is loaded whenever loading is over and no
                            // profile exists. A null catalog here throws NullPointerException.
                            ui.progress.profile == null -> catalogContent(ui.catalog!!)
                            else -> when (screen) {
                                Screen.HOME -> {
                                    // Each pair is (title, body), and these cards render above
                                    // HomeScreen in list order. An empty list shows HomeScreen
                                    // alone.
                                    homeCardsState.value.forEach { (title, body) ->
                                        Card(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(vertical = 4.dp),
                                        ) { homeCard(title, body) }
                                    }
                                    HomeScreen(ui, model)
                                }

                                Screen.LESSON -> LessonScreen(ui, model, voiceController)
                                // key(ui.accountId) drops the exam screen's remembered state when
                                // the account changes, so one account's exam progress does not
                                // carry into another's.
                                Screen.EXAMS -> key(ui.accountId) {
                                    PracticeExamsScreen(
                                        xp = ui.progress.xp,
                                        voice = voiceController,
                                        languageTag = ui.catalog?.language?.speechTag ?: "en-US",
                                        onFinished = { examsDone(model, accountState, accountSheetOpen, inviteDialogOpen, uiState) },
                                    )
                                }
                                Screen.TALK -> ConversationScreen(ui, model, voiceController, action)
                                // The translator opens for Plus users or once RewardEconomy
                                // reports the tool unlocked. Otherwise the unlock view offers it
                                // for coins or the rewarded action.
                                Screen.TRANSLATE -> if (plusActive || RewardEconomy.toolUnlocked(
                                        ui.progress,
                                        RewardEconomy.PracticeTool.TRANSLATOR,
                                    )
                                ) {
                                    // Keyed by account for the same reason as the exams screen.
                                    key(ui.accountId) {
                                        val profile = ui.progress.profile
                                        InterviewTranslateScreen(
                                            voice = voiceController,
                                            onScenarioFinish = { xp ->
                                                model.applyInterviewRewards(xp)
                                            },
                                            profile = profile,
                                            accountId = ui.accountId,
                                            profession = ui.catalog?.professions?.find { it.id == profile?.profession }?.name,
                                            track = ui.catalog?.tracks?.find { it.id == profile?.track }?.name,
                                            level = LEVEL_OPTIONS.find { it.first == profile?.level?.toString() }?.second,
                                        )
                                    }
                                } else PracticeToolUnlock(
                                    ui.progress.coins,
                                    RewardEconomy.PracticeTool.TRANSLATOR,
                                    model,
                                    action,
                                )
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
                                Screen.GAME -> GameScreen(
                                    state = game,
                                    model = gameModel,
                                    progress = ui.progress,
                                    voice = voiceController,
                                    onBack = { gameBackCommand(model) },
                                    onOpenStore = { gameStoreCommand(model) },
                                    onFinished = { gameFinishedCommand(gameState, model, gameModel) },
                                    onCoins = model::applyCoinAction,
                                    onAnswer = model::recordGameAnswer,
                                    onReward = model::applyGameReward,
                                    ads = ads,
                                    adsAllowed = adsAllowedState.value,
                                    action = action,
                                    localMode = account.user == null,
                                    plusActive = plusActive,
                                    onOpenMap = { gameAccountCommand(accountSheetOpen, inviteDialogOpen) },
                                )
                                Screen.RESULTS -> ResultsScreen(ui, model)
                                Screen.JOBS -> SuggestedJobScreen(ui, model, voiceController)
                                Screen.PRIVACY -> PrivacyScreen()
                                Screen.SUGGESTIONS -> SuggestionsScreen(
                                    unlocked = suggestions != null,
                                    onOpenAccount = { suggestionsAccountCommand(accountSheetOpen, inviteDialogOpen) },
                                    onSubmit = container::sendSuggestion,
                                )
                                Screen.PROFILE -> ProfileScreen(
                                    ui = ui,
                                    model = model,
                                    onRestoreBackup = onRestoreBackup,
                                    onSignInWithGoogle = onSignInWithGoogle,
                                    onFinished = { profileAccountCommand(accountModel, accountState, accountSheetOpen, inviteDialogOpen) },
                                    loading = account.loading,
                                    onLinkProvider = if (account.user == null) {
                                        model::linkProvider
                                    } else {
                                        accountModel::linkProvider
                                    },
                                    localMode = account.user == null,
                                )
                                Screen.ACCOUNT -> {
                                    if (account.user == null) {
                                        // After a successful login, control returns to the
                                        // learning model through loginDone.
                                        LoginScreen(account, accountModel, onFinished = { loginDone(model) })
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

                                Screen.STATS -> StatsScreen(ui) {
                                    statsContent(container, accountSheetOpen, inviteDialogOpen, accountState)
                                }

                                // Without an account this shows a page saying learning is free,
                                // with a way into the account flow, instead of the purchase
                                // screen.
                                Screen.PREMIUM -> if (account.user == null) Page(
                                    "EnglishOpenJob Plus",
                                    "Puedes aprender gratis sin cuenta.",
                                ) { premiumContent(accountSheetOpen, inviteDialogOpen) } else PremiumScreen(
                                    account = account,
                                    accountModel = accountModel,
                                    onFinished = { premiumDone(model, accountState, accountSheetOpen, inviteDialogOpen, uiState) },
                                )

                                Screen.STORE -> StoreScreen(ui, model, action)
                                // Renders nothing when no user is signed in, since the
                                // notifications screen needs an account id.
                                Screen.NOTIFICATIONS -> account.user?.id?.let {
                                    NotificationsScreen(
                                        accountId = it,
                                        viewModel = notificationsModel,
                                        onOpenDeepLink = { rawTarget ->
                                            notificationsAction(model, rawTarget)
                                        },
                                    )
                                }
                            }
                        }
                        val overlayProfile = ui.progress.profile
                        // The collapsed guide is aligned to the top of the content Box, so it
                        // overlays the screen instead of taking a row.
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
                        // PETS and STORE already take `action` themselves, so the floating button
                        // is left out there to avoid a second entry point.
                        if (showFloatingRewardSlot && adsEligible && screen !in setOf(Screen.PETS, Screen.STORE)) {
                            RewardedCoinButton(
                                action,
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(16.dp),
                            )
                        }
                    }
                    // The banner needs every check to pass: a slot screen, ad eligibility, a ready
                    // banner, a live activity, a unit id, and either demo mode or adsAllowedState.
                    // It sits after the weighted Box, so it takes space below the content rather
                    // than covering it.
                    if (showBannerSlot && adsEligible && bannerReadyState.value && activity != null &&
                        adUnitId != null && (demoAds || adsAllowedState.value)
                    ) {
                        Box(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                            CatalogAdBanner(ads, activity, adUnitId)
                        }
                    }
                }
}
