/*
 * Root Compose screen of the app. It collects learning, account, notification and game state from
 * their view models and works out Plus access from the billing record. It runs the side effects
 * that keep them in step: announcements, push binding, ad rules and coin sync, guest registration,
 * returning after login, theme sync, account revalidation and speech language. Saveable flags for
 * login, return screen, dismissed ads and guest mode live here, and they are handed to
 * themeContent together with callbacks that write them. The private helpers below build access
 * labels and carry out home, account and catalog-error actions on shared MutableState holders.
 */
package com.caldelia.englishopenjob.presentation

import android.app.Activity
import android.content.ContextWrapper
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.caldelia.englishopenjob.AppContainer
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldelia.englishopenjob.EnglishOpenJobApplication
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.game.GameStage
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.notifications.presentation.NotificationsSync
import com.caldelia.englishopenjob.notifications.presentation.NotificationsViewModel
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.caldelia.englishopenjob.presentation.components.RewardedCoinButton
import com.caldelia.englishopenjob.presentation.components.rememberRewardedCoinAction
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart

/**
 * A lock prefix appears only when the balance is below the price, so equality counts as enough:
 * coins 30 and cost 50 give "🔒 50 monedas", while coins 50 and cost 50 give "50 monedas".
 */
private fun coinAccessLabel(coins: Int, cost: Int): String =
    "${if (coins >= cost) "" else "🔒 "}${cost} monedas"

private fun toolStatus(
    ui: LearningUiState,
    premium: Boolean,
    tool: RewardEconomy.PracticeTool
): String = when {
    // Order matters here: an owned tool reads as unlocked even for Plus users, and the price is
    // shown only when neither case holds.
    RewardEconomy.toolUnlocked(ui.progress, tool) -> "Desbloqueado"
    premium -> "Incluido en Plus"
    else -> coinAccessLabel(ui.progress.coins, tool.cost)
}

// Unlock screen for a practice tool: shows the coin balance, the price, the missing coins
// and the buttons to unlock it, earn more coins or open Plus.
@Composable
internal fun PracticeToolUnlock(
    coins: Int,
    tool: RewardEconomy.PracticeTool,
    viewModel: LearningViewModel,
    coinAction: RewardedCoinAction?
) {
    // Clamped so an oversized balance never goes negative. Cost 100 with 40 coins gives 60
    // missing, and with 150 coins gives 0, which is the only value that enables the unlock button.
    val missing = (tool.cost - coins).coerceAtLeast(0)
    // Only TRANSLATOR gets the listening text; every other tool gets the camera text.
    val description = if (tool == RewardEconomy.PracticeTool.TRANSLATOR)
        "Escucha una pregunta en inglés, lee en español y prepara tu respuesta en inglés."
    else "Apunta a un aviso, menú o documento. Compara el texto detectado con su traducción."
    Page(tool.title, description) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🪙 $coins monedas", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            RewardedCoinButton(coinAction)
        }
        Text("Desbloqueo por única vez · ${tool.cost} monedas. También está incluida en Plus.")
        Button({ viewModel.unlockTool(tool) }, enabled = missing == 0) {
            Text("Desbloquear · ${tool.cost} monedas")
        }
        // The shortfall line and the link to the learning path appear only while coins are short.
        if (missing > 0) {
            Text("Te faltan $missing monedas.")
            TextButton({ viewModel.navigate(Screen.PATH) }) { Text("Ganar coins") }
        }
        OutlinedButton({ viewModel.navigate(Screen.PREMIUM) }) { Text("Obtener acceso sin anuncios") }
    }
}

@Composable fun EnglishOpenJobApp(vm: LearningViewModel, voice: VoiceController, accountVm: AccountViewModel, gameVm: GameViewModel, onExport: () -> Unit, onImport: () -> Unit) {
    // The State objects are kept alongside the delegated values because NavigateHandler is given
    // learningState and accountState to read later.
    val learningState = vm.state.collectAsStateWithLifecycle(); val state by learningState
    val accountState = accountVm.state.collectAsStateWithLifecycle(); val account by accountState
    // The application context is cast directly, so any other Application class would throw
    // ClassCastException here.
    val context = LocalContext.current; val container = (context.applicationContext as EnglishOpenJobApplication).container
    val push = container.push; val ads = container.ads
    val payments = account.billing
    // Both conditions are needed: plan "PRO" with status "PAST_DUE" is not premium, and neither is
    // a missing billing record.
    val premium = payments != null && payments.plan != "FREE" && payments.status in setOf("ACTIVE", "TRIALING")
    var receivedAnnouncements by remember {
        mutableStateOf<List<Pair<String, String>>>(emptyList())
    }
    // Runs once per container. runCatching swallows network or JSON errors, a payload for another
    // application is ignored, and the list is assigned only after every item parses, so any
    // failure keeps the previous list.
    LaunchedEffect(container) {
        runCatching {
            val body = container.announcements()
            if (body.optString("application") != "englishopenjob") return@runCatching
            val list = body.getJSONArray("items")
            val items = ArrayList<Pair<String, String>>(list.length())
            repeat(list.length()) { index ->
                val item = list.getJSONObject(index)
                items.add(item.getString("title") to item.getString("body"))
            }
            receivedAnnouncements = items
        }
    }
    val notificationsModel: NotificationsViewModel = viewModel(
        factory = container.notificationsViewModelFactory,
    )
    val accountNotificationId = account.user?.id
    LaunchedEffect(accountNotificationId) {
        // Rebinds push to the current user id, or to null after sign-out, each time the id
        // changes; errors are ignored.
        runCatching { push.bind(account.user?.id) }
    }
    NotificationsSync(accountNotificationId, notificationsModel, push::ensureBound)
    val notifications by notificationsModel.state.collectAsStateWithLifecycle()
    val game by gameVm.state.collectAsStateWithLifecycle()
    // The raw MutableState holders are kept so NavigateHandler and themeContent can write login
    // visibility and the return screen directly.
    val loginVisibleState = rememberSaveable { mutableStateOf(false) }; var loginVisible by loginVisibleState
    val returnScreenState = rememberSaveable { mutableStateOf<Screen?>(null) }; var returnScreen by returnScreenState
    var adsDismissed by rememberSaveable { mutableStateOf(false) }
    var guestModeActive by rememberSaveable { mutableStateOf(false) }
    // Walks the ContextWrapper chain down to the first Activity; the result is null when no
    // Activity is found, which turns off every ad call below.
    val activity = remember(context) {
        var value = context; while (value is ContextWrapper && value !is Activity) value = value.baseContext
        value as? Activity
    }
    val accountId = account.user?.id
    // Keyed on accountId, so the rewarded request count starts again at 0 for each account.
    var rewardedRequests by remember(accountId) { mutableIntStateOf(0) }
    // && binds tighter than ||, so a signed-in user qualifies on its own, while a guest qualifies
    // only while the login form is hidden.
    val readingOfferVisible = !adsDismissed && (accountId != null || guestModeActive && !loginVisible)
    val useDemoBanner = EnglishOpenJobAds.useDemoBanner
    // Recreated as false whenever account, premium or offer visibility change, so ads never run on
    // readiness left over from an earlier setup.
    val adRulesState = remember(accountId, premium, readingOfferVisible) { mutableStateOf(false) }
    var adRulesReady by adRulesState
    // Its value keys the coin-sync effect, so each write to it reruns the balance sync; the
    // counter starts at 0 for each account.
    val adContextState = remember(accountId) { mutableIntStateOf(0) }
    val adContextRefresh by adContextState
    var adRetryCount by remember { mutableIntStateOf(0) }
    val visibleBannerUnit by ads.bannerUnit.collectAsStateWithLifecycle()
    val adReadiness by ads.available.collectAsStateWithLifecycle()
    LaunchedEffect(accountId, premium, activity, readingOfferVisible) {
        // Readiness and rules are cleared first, so a premium user, a hidden offer or a missing
        // Activity all end with no ad rules set.
        adRulesReady = false
        ads.clearRules()
        val adActivity = activity
        if (adActivity == null || premium || !readingOfferVisible) return@LaunchedEffect
        ads.initialize(adActivity)
        // Re-evaluate the ad rules whenever connectivity comes back or a retry is requested.
        combine(container.connectivity.online.onStart { emitUnit() }, snapshotFlow { adRetryCount }, AdCountMapper())
            .collect(AdRulesCollector<Unit>(ads, adRulesState, adContextState))
    }
    // Keyed on the learning state as well, so a sync skipped while loading or in recovery is tried
    // again once those flags clear.
    LaunchedEffect(accountId, adContextRefresh, adRulesReady, state.accountId, state.loading, state.recoveryRequired) {
        // Syncing is allowed only when the loaded learning data belongs to this same account, so
        // coins are never credited to another user's progress.
        if (!adRulesReady || state.accountId != accountId || state.loading || state.recoveryRequired) return@LaunchedEffect
        try {
            // A null balance ends the sync without changing any coins.
            val balance = ads.coinBalance(ads.sessionMarker()) ?: return@LaunchedEffect
            vm.syncVerifiedAdCoins(balance, accountId)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a restart on a key change is not swallowed by the
            // general catch below.
            throw e
        } catch (e: Exception) {
            // A failed balance sync is retried on the next trigger.
        }
    }
    LaunchedEffect(state.result) {
        // Keyed on result, so each new completed result shows at most one interstitial, and only
        // for non-premium users once rules are ready.
        if (state.result != null && !premium && adRulesReady) {
            activity?.let { ads.interstitial(it, "lesson_completed_interstitial") }
        }
    }
    // The enabled flag repeats the ownership and loading guards of the coin sync, so rewarded
    // coins are offered only when they can be credited to the account.
    val rewardedCoin = rememberRewardedCoinAction(
        ads,
        activity,
        account.user?.id,
        premium,
        readingOfferVisible && state.accountId == accountId &&
                !state.loading && !state.recoveryRequired,
        vm::syncVerifiedAdCoins,
        { value -> rewardedRequests = value },
        LearningNotifier(vm),
        {
            // When ads are not available, the ads are initialized again and adRetryCount is
            // bumped; the snapshotFlow in the rules effect then emits and re-evaluates the rules.
            if (activity != null && !adReadiness) {
                ads.initialize(activity)
                adRetryCount++
            }
        },
    )
    LaunchedEffect(guestModeActive, account.user?.id) {
        // Registers a guest session and then keeps collecting connectivity until guest mode ends
        // or a user signs in.
        if (guestModeActive && account.user == null) {
            container.registerGuest()
            container.connectivity.online.collect(RegisterGuestCollector<Unit>(container))
        }
    }
    LaunchedEffect(account.user?.id, state.accountId, state.loading) {
        val user = account.user ?: return@LaunchedEffect
        // Login is complete only once the learning state is loaded for this user; then the form
        // closes and the saved return screen, if any, opens once.
        if (state.accountId == user.id && !state.loading) {
            loginVisible = false
            returnScreen?.let(vm::navigate)
            returnScreen = null
        }
    }
    LaunchedEffect(account.user?.id) {
        // Any game run is reset on each account change, and the learning data is unbound on
        // sign-out.
        gameVm.reset()
        if (account.user == null) vm.unbindAccount()
    }
    LaunchedEffect(state.screen, account.user?.id, state.loading) {
        // Screens that need an account open the login form instead, and the requested screen is
        // saved so it can open after login.
        if (account.user == null && state.screen in setOf(Screen.ACCOUNT, Screen.NOTIFICATIONS)) {
            returnScreen = state.screen; loginVisible = true
        }
        // Runs on every screen change, so the game loads only on GAME after loading and is paused
        // everywhere else.
        if (!state.loading && state.screen == Screen.GAME) gameVm.load() else gameVm.pause()
    }
    LaunchedEffect(game.run?.id, game.run?.stage) {
        // Only finished runs (WON or LOST) are settled; keying on id and stage settles each run
        // once per stage change.
        game.run?.takeIf { it.stage in listOf(GameStage.WON, GameStage.LOST) }?.let { run ->
            vm.completeGame(run, GameRewardSaver(gameVm))
        }
    }
    LaunchedEffect(account.user?.id, state.catalog, state.loading) {
        // Rebinding also follows catalog and loading changes, so the account is bound again after
        // the catalog arrives.
        account.user?.id?.let(vm::bindAccount)
    }
    LaunchedEffect(account.paymentReturned, account.user?.id, state.accountId, state.progress.profile) {
        // The payment return opens ACCOUNT only after the profile of the same account is loaded,
        // and the flag is then consumed so it does not fire again.
        if (account.paymentReturned && account.user != null && state.accountId == account.user?.id && state.progress.profile != null) {
            vm.navigate(Screen.ACCOUNT); accountVm.consumePaymentReturn()
        }
    }
    LaunchedEffect(account.user?.id) {
        if (account.user == null) return@LaunchedEffect
        // Revalidate the signed-in account once a minute.
        while (true) { delay(60_000); accountVm.revalidate() }
    }
    LaunchedEffect(accountId, state.accountId, account.user?.theme, state.progress.profile?.theme, state.loading) {
        // The account's theme wins: it is written to the profile only when the profile is loaded
        // for the same account and the two themes differ.
        val stableTheme = account.user?.theme ?: return@LaunchedEffect
        if (!state.loading &&
            accountId == state.accountId &&
            state.progress.profile != null &&
            stableTheme != state.progress.profile?.theme
        ) {
            vm.setTheme(stableTheme)
        }
    }
    LaunchedEffect(account.user?.id, state.screen) {
        // A null offline flag counts as online, so only accounts marked offline skip access
        // recording.
        if (account.user != null && account.user?.offline != true) {
            accountVm.recordAccess(state.screen.name)
        }
    }
    // Read as adsDismissed || loginVisible || (not guest and signed out) || not on HOME. For
    // example, a guest on HOME with nothing open disables the handler and leaves back to the
    // system.
    val routeRequiresBackConfirmation = adsDismissed || loginVisible ||
            !guestModeActive && account.user == null || state.screen != Screen.HOME
    BackHandler(enabled = routeRequiresBackConfirmation) {
        when {
            adsDismissed -> adsDismissed = false
            loginVisible -> { loginVisible = false; returnScreen = null }
            // A signed-out user who is not a guest has back consumed with no action, so the app is
            // not left through back.
            !guestModeActive && account.user == null -> {}
            else -> vm.navigate(Screen.HOME)
        }
    }
    LaunchedEffect(state.catalog?.language?.speechTag) {
        // Falls back to "en-US" when no catalog or speech tag is loaded.
        voice.language(state.catalog?.language?.speechTag ?: "en-US")
    }
    DisposableEffect(state.screen) {
        // Speech is stopped whenever the screen changes and when this composable leaves.
        onDispose { voice.stop() }
    }
    val catalogContent: @Composable (Catalog) -> Unit = { catalog ->
        contentBody(accountId, vm, accountVm, container, account, catalog)
    }
    // "forest" is used until the profile has a theme.
    EnglishOpenJobTheme(state.progress.profile?.theme ?: "forest") {
        // The guest and login callbacks write the local flags: adding a guest goes home with ads
        // shown again, and leaving guest mode clears login and the return screen.
        themeContent(
            readingOfferVisible, accountId, rewardedRequests, adsDismissed, accountVm, guestModeActive,
            loginVisibleState, returnScreenState, vm, state, premium, account, ads, catalogContent, notifications,
            useDemoBanner, activity, game, visibleBannerUnit, voice, rewardedCoin, onExport, onImport,
            container, gameVm, receivedAnnouncements, notificationsModel, adRulesReady, adReadiness,
            onAddGuest = { guestModeActive = true; adsDismissed = false; vm.navigate(Screen.HOME) },
            onLogin = { returnScreen = Screen.HOME; loginVisible = true },
            onExitGuest = { guestModeActive = false; adsDismissed = false; loginVisible = false; returnScreen = null },
            onNavigate = NavigateHandler(vm, accountState, returnScreenState, loginVisibleState, learningState),
        )
    }
}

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
    // The catalog is retried only when it is missing and no load is running, which avoids a second
    // overlapping request.
    if (uiState.value.catalog == null && !uiState.value.loading) model.retryCatalog()
}
@Composable
private fun ColumnScope.CatalogError(
    model: LearningViewModel,
    accountModel: AccountViewModel,
    uiState: State<LearningUiState>,
    accountState: State<AccountUiState>
) {
    // Shows the view model's message when one is set, otherwise a generic load error.
    Text(uiState.value.message ?: "No se pudo cargar el catálogo.")
    Button(onClick = { model.retryCatalog() }) { Text("Reintentar") }
    // Logout appears only for a signed-in user and stays disabled while an account request is
    // loading.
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
        // Requires a non-null catalog; with a null catalog the !! throws NullPointerException.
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
    // When signed out, ACCOUNT is stored in screenState and drawerState is raised; when signed in,
    // the click logs out.
    if (accountState.value.user == null) {
        screenState.value = Screen.ACCOUNT; drawerState.value = true
    } else model.logout()
}
/**
 * Same as calling navigate with Screen.HOME.
 */
private fun goHome(
    model: LearningViewModel,
    accountState: State<AccountUiState>,
    screenState: MutableState<Screen?>,
    drawerState: MutableState<Boolean>,
    uiState: State<LearningUiState>
) = navigate(model, accountState, screenState, drawerState, uiState, Screen.HOME)
// Access label shown next to each screen entry.
private fun navLabel(open: Boolean, uiState: State<LearningUiState>, screen: Screen): String? = when (screen) {
    // Free screens get a fixed label; screens not listed in this when get null.
    Screen.PATH, Screen.REVIEW -> "Gratis"
    Screen.EXAMS -> "Por nivel"
    // open true labels the game as included in Plus; otherwise it shows per-game unlocks.
    Screen.GAME -> if (open) "Incluido en Plus" else "Desbloqueos por juego"
    // An unfinished conversation shows "En curso". A finished one, or none, falls back to the
    // conversation price, for example "🔒 …" when coins are below RewardEconomy.CONVERSATION_COST.
    Screen.TALK -> uiState.value.conversation?.takeUnless(ConversationState::done)?.let { "En curso" }
        ?: coinAccessLabel(uiState.value.progress.coins, RewardEconomy.CONVERSATION_COST)
    // Tool entries use toolStatus, with open standing for Plus access.
    Screen.TRANSLATE -> toolStatus(uiState.value, open, RewardEconomy.PracticeTool.TRANSLATOR)
    Screen.CAMERA_TRANSLATE -> toolStatus(uiState.value, open, RewardEconomy.PracticeTool.CAMERA)
    Screen.STORY -> "Por capítulos"
    // PETS and STORE share one label.
    Screen.PETS, Screen.STORE -> "Premios con monedas"
    else -> null
}

// The root's onboarding content: Onboarding reads the account through a State, so the plain value is wrapped in one.
@Composable
private fun contentBody(
    accountId: String?,
    vm: LearningViewModel,
    accountVm: AccountViewModel,
    container: AppContainer,
    account: AccountUiState,
    catalog: Catalog,
) = Onboarding(accountId, vm, accountVm, container, rememberUpdatedState(account), catalog)
