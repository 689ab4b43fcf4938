/*
 * Builds Compose buttons that offer coins for watching a rewarded video, plus the logic that
 * decides what those buttons show and do. rememberRewardedCoinAction reads video availability, the
 * coin reward and the catalog issue from the ads object. It keeps per-owner state for the watching
 * flag, pending coins with their token and expiry, a retry deadline and a progress label, and
 * turns that into one RewardedCoinAction or null. RewardedCoinButton and
 * FloatingRewardedCoinButton only render that action and invoke its onClick. A tap either asks for
 * ads again, or plays a video through awaitReward, stores the pending coins for up to a minute,
 * and verifies them through onVerified before onReward runs. The owner and session marker are
 * checked around each suspension, so results from a stale session or a different owner are
 * dropped.
 */
package com.caldelia.englishopenjob.presentation.components

import android.app.Activity
import android.content.res.Configuration
import android.os.SystemClock
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sample actions used by the previews: ready, busy, pending verification and a disabled
 * daily-limit label.
 */
internal val previewActions = listOf(
    RewardedCoinAction(
        label = "🎬 Ver video · +10",
        description = "Ver un video recompensado",
        enabled = true,
        onClick = {}
    ),
    RewardedCoinAction(
        label = "Verificando…",
        description = "Verificando recompensa",
        enabled = false,
        busy = true,
        onClick = {}
    ),
    RewardedCoinAction(
        label = "Verificar premio",
        description = "Comprobar las monedas del video anterior",
        enabled = true,
        onClick = {}
    ),
    RewardedCoinAction(
        label = "Límite diario",
        description = "Límite diario de videos alcanzado",
        enabled = false,
        onClick = {}
    )
)

/**
 * Renders an action as a rounded tonal button, with the action's description set as the
 * accessibility content description.
 */
@Composable
internal fun RewardedCoinButton(
    action: RewardedCoinAction?,
    modifier: Modifier = Modifier
) {
    // Returning early emits nothing, so a null action, such as the builder's premium result,
    // simply hides the button.
    val currentAction = action ?: return
    FilledTonalButton(
        onClick = currentAction.onClick,
        modifier = modifier
            .widthIn(min = 48.dp)
            .semantics { contentDescription = currentAction.description },
        enabled = currentAction.enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.filledTonalButtonColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The coin is dimmed to 45% opacity whenever the action is disabled.
            CoinIcon(
                modifier = Modifier.alpha(if (currentAction.enabled) 1f else 0.45f)
            )
            Spacer(Modifier.width(6.dp))
            // A busy action puts a 14dp spinner, tinted with the current content color, between
            // the coin and the label.
            if (currentAction.busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    strokeWidth = 2.dp,
                    color = LocalContentColor.current
                )
                Spacer(Modifier.width(8.dp))
            }
            Text(
                text = currentAction.label,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * Circular floating variant that pulses while tappable and shows the description in a tip bubble
 * for four seconds.
 */
@Composable
internal fun FloatingRewardedCoinButton(
    action: RewardedCoinAction?,
    modifier: Modifier = Modifier
) {
    val currentAction = action ?: return
    val transition = rememberInfiniteTransition(label = "floatingCoin")
    val pulse by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.07f,
        animationSpec = infiniteRepeatable(
            animation = tween(900),
            repeatMode = RepeatMode.Reverse
        ),
        label = "floatingCoinPulse"
    )
    // The pulse runs between 1 and 1.07 every 900 ms and reverses. It is applied only when the
    // action is enabled and not busy; otherwise the scale stays at 1 while the transition keeps
    // running.
    val scale = if (currentAction.enabled && !currentAction.busy) pulse else 1f
    // Keyed on the description, so a new description, for example ready turning into pending
    // verification, brings the tip back. rememberSaveable keeps a dismissed tip hidden across
    // configuration changes.
    var showTip by rememberSaveable(currentAction.description) { mutableStateOf(true) }
    if (showTip) {
        // The effect leaves composition as soon as showTip turns false, so tapping early cancels
        // the timer. Otherwise the tip hides after 4000 ms.
        LaunchedEffect(Unit) {
            delay(4_000)
            showTip = false
        }
    }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The tip is shown only while the action can actually be tapped.
        if (showTip && currentAction.enabled && !currentAction.busy) {
            Surface(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(bottom = 8.dp),
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
                shadowElevation = 4.dp
            ) {
                Text(
                    text = currentAction.description,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        // A tap dismisses the tip before running the action.
        Surface(
            onClick = {
                showTip = false
                currentAction.onClick()
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .graphicsLayer {
                    // Scaling in graphicsLayer changes only drawing, not the 56dp layout size, so
                    // the pulse does not push neighbouring content.
                    scaleX = scale
                    scaleY = scale
                }
                .size(56.dp)
                .semantics { contentDescription = currentAction.description },
            enabled = currentAction.enabled,
            shape = CircleShape,
            color = Color.Transparent,
            contentColor = LocalContentColor.current,
            shadowElevation = 0.dp
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // A busy action shows a spinner in place of the coin.
                if (currentAction.busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 3.dp,
                        color = LocalContentColor.current
                    )
                } else {
                    CoinIcon(
                        modifier = Modifier
                            .size(30.dp)
                            .alpha(if (currentAction.enabled) 1f else 0.45f)
                    )
                }
            }
        }
    }
}

/**
 * Derives the current coin action in priority order. Premium returns null. A running video or
 * verification gives a busy action. Unexpired pending coins give a verify action. An active
 * cooldown gives a disabled wait action. Otherwise the action watches or searches for a video.
 */
@Composable
internal fun rememberRewardedCoinAction(
    ads: EnglishOpenJobAds,
    activity: Activity?,
    owner: String?,
    premium: Boolean,
    learningReady: Boolean,
    onVerified: suspend (balance: AdCoinBalance, owner: String?) -> Int?,
    onReward: (Int) -> Unit,
    notify: (String) -> Unit,
    retryAds: () -> Unit
): RewardedCoinAction? {
    val videoAvailable by ads.available.collectAsState()
    val reward by ads.coinReward.collectAsState()
    val catalogError by ads.catalogIssue.collectAsState()
    val scope = rememberCoroutineScope()
    // Coroutines launched from an earlier composition read these updated values. Comparing
    // latestOwner with the captured owner therefore shows whether the owner changed during a call.
    val latestOnVerified by rememberUpdatedState(onVerified)
    val latestOnReward by rememberUpdatedState(onReward)
    val latestOwner by rememberUpdatedState(owner)
    // All of this state is keyed on owner, so switching owner resets it. The watching flag uses
    // plain remember and is lost on recreation, while the coin, token, expiry and retry values are
    // saved. Expiry and retry are elapsedRealtime timestamps.
    var watchingVideo by remember(owner) { mutableStateOf(false) }
    var pendingBeaconCoins by rememberSaveable(owner) { mutableStateOf<Long?>(null) }
    var pendingBeaconToken by rememberSaveable(owner) { mutableStateOf<String?>(null) }
    var pendingBeaconExpiresAt by rememberSaveable(owner) { mutableLongStateOf(0L) }
    var retryAt by rememberSaveable(owner) { mutableLongStateOf(0L) }
    var progressLabel by remember(owner) { mutableStateOf<String?>(null) }
    // The reward counts as ready only when a video is loaded, a coin amount is known, an activity
    // exists and learning progress is loaded.
    val rewardReady = videoAvailable && reward != null && activity != null && learningReady
    LaunchedEffect(rewardReady) {
        // A video that becomes ready replaces any loading label left by an earlier tap.
        if (rewardReady) {
            progressLabel = null
        }
    }
    // Waits until the retry deadline, then resets it to 0, which recomposes and removes the
    // cooldown action. A deadline that has already passed gives a zero delay.
    LaunchedEffect(retryAt) {
        if (retryAt > 0) {
            delay((retryAt - SystemClock.elapsedRealtime()).coerceAtLeast(0L))
            retryAt = 0L
        }
    }
    // The wait is capped at 60,000 ms, matching the one-minute expiry set when coins are stored.
    // When verify sets the expiry to 0, this effect restarts with nothing to do, which cancels the
    // old timer and skips retryAds.
    LaunchedEffect(pendingBeaconExpiresAt) {
        if (pendingBeaconExpiresAt > 0L) {
            // Example: coins stored at elapsed time 100,000 expire at 160,000. Recomposing at
            // 130,000 waits 30,000 ms.
            val remainingMillis = (pendingBeaconExpiresAt - SystemClock.elapsedRealtime()).coerceIn(0L, 60_000L)
            delay(remainingMillis)
            pendingBeaconCoins = null
            pendingBeaconExpiresAt = 0L
            // On expiry the pending coins are dropped, and ads are requested again.
            retryAds()
        }
    }

    // Credits the coins once the balance arrives, as long as owner and session are still the same.
    suspend fun verify(balance: AdCoinBalance, watchSessionToken: String) {
        // A null balance ends verification and leaves the pending coins in place, so they can
        // still be checked until they expire.
        val adCoins = ads.waitForCoinBalance(balance, watchSessionToken) ?: return
        // Checked before crediting, so a balance is never passed to onVerified for a different
        // owner or a stale session.
        if (latestOwner != owner || !ads.sessionCurrent(watchSessionToken)) {
            return
        }
        // A null result means nothing was credited, so the pending coins stay and the verify
        // action remains.
        val awarded = latestOnVerified(adCoins, owner) ?: return
        // This is checked again because `latestOnVerified` suspends and the owner or session may have
        // changed during it. The pending coins are cleared only when the award still belongs to
        // this owner and session.
        if (latestOwner == owner && ads.sessionCurrent(watchSessionToken)) {
            pendingBeaconCoins = null
            pendingBeaconExpiresAt = 0L
            // An award of zero still clears the pending coins but does not call onReward.
            if (awarded > 0) {
                latestOnReward(awarded)
            }
        }
    }

    // State and effects above are created even for premium users; only the returned action is
    // suppressed.
    if (premium) {
        return null
    }

    // While a video or verification is running, every other state is hidden behind a disabled busy
    // action.
    if (watchingVideo) {
        return RewardedCoinAction(
            label = "Verificando…",
            description = "Verificando recompensa",
            enabled = false,
            busy = true,
            onClick = {}
        )
    }

    // Coins still held in state after their deadline, before the expiry effect clears them, are
    // ignored here.
    val persistedPendingCoins = pendingBeaconCoins?.takeIf {
        pendingBeaconExpiresAt > SystemClock.elapsedRealtime()
    }
    val activePendingCoins = persistedPendingCoins?.let {
        AdCoinBalance(pendingBeaconToken, it)
    }

    // Pending coins take priority over the cooldown and new videos. The action stays disabled
    // until learning progress is loaded.
    if (activePendingCoins != null) {
        return RewardedCoinAction(
            label = "Verificar premio",
            description = "Comprobar las monedas del video anterior",
            enabled = learningReady,
            onClick = {
                if (!watchingVideo) {
                    val watchSessionToken = ads.sessionMarker()
                    // A marker that is already stale makes the tap do nothing.
                    if (ads.sessionCurrent(watchSessionToken)) {
                        watchingVideo = true
                        scope.launch {
                            try {
                                verify(activePendingCoins, watchSessionToken)
                            } finally {
                                // The flag is reset in finally, so a verification that throws or
                                // is cancelled does not leave the button stuck as busy.
                                watchingVideo = false
                            }
                        }
                    }
                }
            }
        )
    }

    // Cooldown set by a Wait result; the retryAt effect lifts it when the deadline passes.
    if (retryAt > SystemClock.elapsedRealtime()) {
        return RewardedCoinAction(
            label = "Video en unos momentos",
            description = "Espera antes de solicitar otro video",
            enabled = false,
            onClick = {}
        )
    }

    // A progress label replaces both the label and the description. It is cleared when a video
    // becomes ready or starts.
    val baseLabel = progressLabel ?: if (rewardReady) {
        "🎬 Ver video · +${reward}"
    } else {
        "Ver video por monedas"
    }
    // Example: with a reward of 10 and no progress label, the label is "🎬 Ver video · +10" and the
    // description mentions 10 coins.
    val baseDescription = progressLabel ?: if (rewardReady) {
        "Ver un video recompensado para ganar $reward monedas"
    } else {
        "Buscar un video para ganar monedas"
    }
    // Enabled whenever an activity exists, even without a ready video, so a tap can request a
    // reload.
    return RewardedCoinAction(
        label = baseLabel,
        description = baseDescription,
        enabled = activity != null,
        onClick = {
            if (!watchingVideo && activity != null) {
                // Captures the activity from the tap for the coroutine that shows the video.
                val tappedActivity = activity
                if (!rewardReady) {
                    retryAds()
                    // Example: learning is ready, reward is null and a catalog issue is present,
                    // so the label is "Buscar video de nuevo" and the issue text is passed to
                    // notify.
                    progressLabel = when {
                        !learningReady -> "Cargando progreso"
                        reward == null && catalogError == null -> "Consultando videos"
                        else -> "Buscar video de nuevo"
                    }
                    if (learningReady) {
                        catalogError?.let(notify)
                    }
                } else {
                    val watchSessionToken = ads.sessionMarker()
                    // A stale session marker shows "Reintentar video" without starting a video.
                    if (!ads.sessionCurrent(watchSessionToken)) {
                        progressLabel = "Reintentar video"
                        return@RewardedCoinAction
                    }
                    watchingVideo = true
                    progressLabel = null
                    // Computed at tap time, for example 30 seconds gives a 30,000 ms cooldown if
                    // the result is Wait.
                    val retryDelayMillis = 1_000L * ads.rewardIntervalSeconds
                    scope.launch {
                        try {
                            // The owner or session may have changed between the tap and the
                            // coroutine starting.
                            if (latestOwner != owner ||
                                !ads.sessionCurrent(watchSessionToken)
                            ) {
                                return@launch
                            }
                            when (
                                val result = ads.awaitReward(
                                    tappedActivity,
                                    watchSessionToken
                                )
                            ) {
                                is AdsRewardResult.Available -> {
                                    // An Available result without pending coins ends without
                                    // storing anything.
                                    val coins = result.pendingCoins?.toLong() ?: return@launch
                                    pendingBeaconCoins = coins
                                    pendingBeaconToken = result.ownerToken
                                    // Coins are saved with a 60 s expiry before verify runs, so an
                                    // unfinished verification leaves "Verificar premio" available
                                    // for a retry.
                                    pendingBeaconExpiresAt = SystemClock.elapsedRealtime() + 60_000L
                                    verify(AdCoinBalance(result.ownerToken, coins), watchSessionToken)
                                }
                                is AdsRewardResult.Wait -> {
                                    // A Wait result starts the cooldown that the retryAt effect
                                    // later clears.
                                    retryAt = SystemClock.elapsedRealtime() + retryDelayMillis
                                }
                                else -> Unit
                            }
                        } finally {
                            // Always clears the busy state, including on early returns, exceptions
                            // or cancellation.
                            watchingVideo = false
                        }
                    }
                }
            }
        }
    )
}

/**
 * Stacks one RewardedCoinButton for each sample action inside the app theme.
 */
@Composable
private fun RewardedCoinPreviewContent() {
    EnglishOpenJobTheme {
        Column {
            previewActions.forEach { action ->
                RewardedCoinButton(action)
            }
        }
    }
}

@Preview
@Composable
private fun RewardedCoinPreview() {
    RewardedCoinPreviewContent()
}

/**
 * Same preview content rendered in night mode.
 */
@Preview(uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun RewardedCoinDarkPreview() {
    RewardedCoinPreviewContent()
}
