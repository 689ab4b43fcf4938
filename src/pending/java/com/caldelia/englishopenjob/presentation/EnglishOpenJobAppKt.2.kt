package com.caldelia.englishopenjob.presentation

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.notifications.presentation.NotificationsUiState
import com.caldelia.englishopenjob.notifications.presentation.NotificationsViewModel
import com.caldelia.englishopenjob.presentation.components.AppNoticeDialog
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.LearningAppShell
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.caldelia.englishopenjob.presentation.screens.IntroScreen
import com.caldelia.englishopenjob.presentation.screens.LiveCameraTranslateScreen
import com.caldelia.englishopenjob.presentation.screens.LoginScreen
import com.caldelia.englishopenjob.presentation.screens.SessionScreen

// Root content of the app: picks the screen to show (intro, login, loading error, session check,
// profile setup, camera, or the main shell with its dialogs) from the state it is given.
@Composable
fun EnglishOpenJobAppContent(
    signedIn: Boolean,
    storedAccountId: String,
    coinNotice: MutableIntState,
    showIntro: MutableState<Boolean>,
    accountModel: AccountViewModel,
    guestAccepted: MutableState<Boolean>,
    loginRequested: MutableState<Boolean>,
    pendingCamera: MutableState<Boolean>,
    learningModel: LearningViewModel,
    learningUiState: State<LearningUiState>,
    cameraUnlocked: Boolean,
    accountUiState: State<AccountUiState>,
    ads: EnglishOpenJobAds,
    mainContent: @Composable (LearningUiState) -> Unit,
    notificationsUiState: State<NotificationsUiState>,
    adsEnabled: Boolean,
    activity: Activity,
    gameState: State<*>,
    voiceState: State<*>,
    voiceController: VoiceController,
    rewardedAction: RewardedCoinAction,
    onBack: () -> Unit,
    onLeave: () -> Unit,
    container: AppContainer,
    gameModel: GameViewModel,
    tabState: MutableState<*>,
    notificationsModel: NotificationsViewModel,
    searchState: MutableState<*>,
    profileState: State<*>
) {
    val learningState by learningUiState
    val accountState by accountUiState
    val notificationsState by notificationsUiState

    // La cámara sin desbloquear pide iniciar sesión a los invitados antes de abrirse.
    fun openScreen(screen: Screen) {
        if (screen == Screen.CAMERA_TRANSLATE &&
            accountState.user == null &&
            !RewardEconomy.toolUnlocked(learningState.progress, RewardEconomy.PracticeTool.CAMERA)
        ) {
            // This flag lets the guest path on the login screen resume the camera request.
            pendingCamera.value = true
            loginRequested.value = true
        } else {
            learningModel.navigate(screen)
        }
    }

    // Notice dialogs appear only once the loaded state belongs to the stored account, the catalog
    // is present, no recovery is needed and no session is pending. They are composed before the
    // screen choice, so they sit over whichever screen follows.
    if (signedIn &&
        learningState.accountId == storedAccountId &&
        learningState.catalog != null &&
        learningState.recoveryRequired == false &&
        learningState.pendingSession == null
    ) {
        when {
            // Only one notice at a time: the coin notice wins, and resetting it to 0 lets a
            // pending learning message show on the next composition.
            coinNotice.intValue > 0 -> AppNoticeDialog(
                message = "Las monedas ya están en tu saldo.",
                coins = coinNotice.intValue,
                onDismiss = { coinNotice.intValue = 0 }
            )
            learningState.message != null -> AppNoticeDialog(
                message = learningState.message!!,
                onDismiss = learningModel::clearMessage
            )
        }
    }
    when {
        // Branch order sets priority. The intro beats login, login beats the loading error, and so
        // on down to the main shell.
        showIntro.value -> IntroScreen(onDone = { showIntro.value = false })
        // Inicio de sesión pedido, o modo invitado aún sin aceptar, mientras no hay cuenta.
        (loginRequested.value || !guestAccepted.value) && accountState.user == null -> LoginScreen(
            state = accountState,
            viewModel = accountModel,
            onContinueAsGuest = {
                guestAccepted.value = true
                loginRequested.value = false
                if (pendingCamera.value) {
                    // The request is cleared even when the camera stays locked, so a later guest
                    // visit does not jump to it. The user then stays on the current screen.
                    pendingCamera.value = false
                    if (RewardEconomy.toolUnlocked(learningState.progress, RewardEconomy.PracticeTool.CAMERA)) {
                        learningModel.navigate(Screen.CAMERA_TRANSLATE)
                    }
                }
            }
        )
        // A missing catalog shows this page only when loading has stopped. While it is still
        // loading, the state falls through to the later branches.
        learningState.catalog == null && !learningState.loading -> Page(
            "Contenido de EnglishOpenJob",
            "La primera descarga necesita conexión con el servidor."
        ) {
            Button(onClick = learningModel::retry, enabled = !learningState.loading) {
                Text("Reintentar carga")
            }
            if (accountState.user != null) {
                OutlinedButton(onClick = accountModel::signOut) { Text("Salir de la cuenta") }
            }
        }
        // Covers a state still loaded for another account, or the wrong signed-in account. For a
        // guest the user id is null, so the loaded accountId must also be null to get past this.
        learningState.accountId != accountState.user?.id ->
            SessionScreen(null) {}
        // With no profile yet, mainContent is drawn full screen without the shell and its
        // navigation.
        !learningState.loading &&
            !learningState.recoveryRequired &&
            learningState.progress.profile == null &&
            learningState.catalog != null ->
            Surface(modifier = Modifier.fillMaxSize()) {
                mainContent(learningState)
            }
        // If the camera is still locked, a CAMERA_TRANSLATE screen falls through to the shell
        // rather than opening the camera.
        learningState.screen == Screen.CAMERA_TRANSLATE &&
            !learningState.loading &&
            !learningState.recoveryRequired &&
            (cameraUnlocked || RewardEconomy.toolUnlocked(learningState.progress, RewardEconomy.PracticeTool.CAMERA)) -> {
            // Leaving the camera goes through openScreen, so the same guest check applies as for
            // any other navigation.
            LiveCameraTranslateScreen(onBack = { openScreen(Screen.STUDY) })
        }
        else -> {
            // The ad reward values are collected only while the shell is shown.
            val coinReward = ads.coinReward.collectAsState().value
            val coinDailyLimit = ads.coinDailyLimit.collectAsState().value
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
                        // For a guest the sign-out action opens login instead. Clearing
                        // pendingCamera stops a later guest choice from jumping to the camera.
                        pendingCamera.value = false
                        loginRequested.value = true
                    } else {
                        accountModel.signOut()
                    }
                },
                unreadNotifications = if (notificationsState.userId == accountState.user?.id) {
                    // The count is shown only when the notifications state matches the current
                    // user id, so a previous account's count is never shown after switching.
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
                    contentPadding = contentPadding,
                    signedIn = signedIn,
                    cameraUnlocked = cameraUnlocked,
                    adsEnabled = adsEnabled,
                    activity = activity,
                    learningState = learningState,
                    gameState = gameState,
                    voiceState = voiceState,
                    mainContent = mainContent,
                    learningModel = learningModel,
                    voiceController = voiceController,
                    accountState = accountState,
                    pendingCamera = pendingCamera,
                    loginRequested = loginRequested,
                    rewardedAction = rewardedAction,
                    onBack = onBack,
                    onLeaveApp = onLeave,
                    accountModel = accountModel,
                    accountId = storedAccountId,
                    container = container,
                    gameModel = gameModel,
                    ads = ads,
                    tabState = tabState,
                    notificationsModel = notificationsModel,
                    searchState = searchState,
                    profileState = profileState
                )
            }
            // La sesión pendiente se avisa sobre el contenido principal
            if (learningState.pendingSession != null) {
                // Composed after the shell so the dialog overlays it. Dismissing the dialog, by
                // tap outside or "Crear perfil", clears the pending session. Reloading with
                // "Reintentar carga" leaves it set.
                AlertDialog(
                    onDismissRequest = { learningModel.dismissPendingSession() },
                    confirmButton = {
                        TextButton(onClick = { learningModel.dismissPendingSession() }) { Text("Crear perfil") }
                    },
                    dismissButton = {
                        TextButton(onClick = { learningModel.retry() }) { Text("Reintentar carga") }
                    },
                    title = { Text("Crea tu perfil para continuar") },
                    text = {
                        Text("Tu cuenta sigue protegida en este dispositivo, pero la nube no pudo validarla al volver a entrar. Crea tu perfil o reintenta la descarga: las lecciones no comenzarán hasta completar esta configuración.")
                    }
                )
            }
        }
    }
}
