/*
 * Runs one attempt at earning coins from an optional rewarded video. It fetches the balance, saves
 * it through the latest confirmation lambda and then shows the ad. The ad's outcome goes to
 * retryPendingReward, together with the shared Compose state holders. A failure clears the busy
 * flag and, only while the same owner and session are still active, sets a retry time and an issue
 * label.
 */
package com.caldelia.englishopenjob.presentation.components

import android.app.Activity
import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Consulta el saldo, confirma la reserva y, si la sesión sigue vigente, muestra el video opcional; ante un error programa el reintento.
internal suspend fun rewardedCoinAttempt(
    ads: EnglishOpenJobAds,
    session: String,
    ownerKey: String,
    activity: Activity,
    notifyTransient: (String) -> Unit,
    resumeConflictMs: Long,
    currentOwnerKey: State<String>,
    currentPersistConfirmed: State<suspend (AdCoinBalance, String) -> Int?>,
    adCoinBusy: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    adCoinRetryAtElapsed: MutableLongState,
    adCoinLastIssue: MutableState<String?>,
    pendingRewardBalance: MutableState<Long?>,
    pendingRewardSession: MutableState<String?>,
    pendingRewardUntilElapsed: MutableLongState,
    currentGrantCoinWindowReward: State<(Int) -> Unit>
) {
    try {
        val detailedBalance = ads.coinBalance(session)
        // A missing balance or a changed owner ends the attempt and frees the busy flag, so one
        // owner's balance is never saved for another.
        if (detailedBalance == null || currentOwnerKey.value != ownerKey) {
            adCoinBusy.value = false
            return
        }
        // The lambda is read from State right now, so the newest callback is used rather than one
        // captured earlier.
        val persistConfirmed = currentPersistConfirmed.value
        if (persistConfirmed(detailedBalance, ownerKey) == null || !ads.sessionCurrent(session)) {
            adCoinBusy.value = false
            return
        }
        // On success adCoinBusy stays set, and the reward callback hands it on to
        // retryPendingReward inside a new coroutine.
        ads.rewarded(activity, "rewarded_optional") { granted, rewardSession ->
            coroutineScope.launch {
                retryPendingReward(ownerKey, ads, session, resumeConflictMs, granted, rewardSession, notifyTransient, detailedBalance,
                    currentOwner = currentOwnerKey,
                    busy = adCoinBusy,
                    retryAfter = adCoinRetryAtElapsed,
                    lastIssue = adCoinLastIssue,
                    pendingBalance = pendingRewardBalance,
                    pendingGeneration = pendingRewardSession,
                    pendingUntil = pendingRewardUntilElapsed,
                    currentVerified = currentPersistConfirmed,
                    currentReward = currentGrantCoinWindowReward
                )
            }
        }
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the caller still cancels. This catch must come before the
        // Exception one, which would otherwise swallow it.
        adCoinBusy.value = false
        throw error
    } catch (error: Exception) {
        adCoinBusy.value = false
        if (currentOwnerKey.value == ownerKey && ads.sessionCurrent(session)) {
            val message = ads.adFailure(error, "reservar el video")
            val code = (error as? AccountFailure)?.code
            // A null or any other code counts as an ordinary failure. Only CONFLICT or HTTP_409 is
            // a silent pause.
            val paused = code in setOf("CONFLICT", "HTTP_409")
            if (!paused) notifyTransient(message)
            // A pause waits at least 15 s, so 8000 becomes 15000 while 60000 stays. Other errors
            // retry after 5 s on the elapsed-realtime clock.
            adCoinRetryAtElapsed.longValue = SystemClock.elapsedRealtime() + if (paused) resumeConflictMs.coerceAtLeast(15_000L) else 5_000L
            adCoinLastIssue.value = if (paused) "Límite o pausa de videos" else "Reintentar video"
        }
    }
}
