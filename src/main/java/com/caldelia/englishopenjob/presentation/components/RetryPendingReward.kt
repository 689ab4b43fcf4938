/*
 * Runs one retry of a rewarded-ad result: it first checks that the caller still owns the flow and
 * that the ad session is current, then sets the next retry time. An earned reward stores a balance
 * snapshot and a deadline and is passed to verifyReward. An ad error is shown to the user instead.
 * The busy flag is cleared in a finally block once the checks pass.
 */
package com.caldelia.englishopenjob.presentation.components

import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import java.util.concurrent.CancellationException

@Suppress("LongParameterList")
internal suspend fun retryPendingReward(owner: String, ads: EnglishOpenJobAds, session: String, intervalMillis: Long, earned: Boolean, error: String?, notify: (String) -> Unit, before: AdCoinBalance, currentOwner: State<String?>, busy: MutableState<Boolean>, retryAfter: MutableLongState, lastIssue: MutableState<String?>, pendingBalance: MutableState<Long?>, pendingGeneration: MutableState<String?>, pendingUntil: MutableLongState, currentVerified: State<suspend (AdCoinBalance, String) -> Int?>, currentReward: State<((Int) -> Unit)?>) {
    // Leaves early when another owner has taken over or the ad session has expired, so no retry
    // time is set and nothing is verified.
    if (readOwner(currentOwner) != owner || !ads.sessionCurrent(session)) {
        // Busy is released only while this owner still holds it, so a newer owner's busy state is
        // left alone.
        if (readOwner(currentOwner) == owner) setBusy(busy, false)
        return
    }
    // The retry delay runs on the monotonic clock and is set before the try, so it holds even if
    // verification throws; for example, intervalMillis 30_000 blocks retries for 30 seconds.
    setRetryAfter(retryAfter, SystemClock.elapsedRealtime() + intervalMillis)
    try { when {
        // The total and generation from before the ad are stored, with a pending window of 60
        // seconds, before that same snapshot goes to verifyReward.
        earned -> { setPendingBalance(pendingBalance, before.total); setPendingGeneration(pendingGeneration, before.generation); setPendingUntil(pendingUntil, SystemClock.elapsedRealtime() + 60_000L); verifyReward(ads, owner, currentOwner, currentVerified, pendingBalance, pendingUntil, currentReward, before, session) }
        // With neither earned nor error set, only the retry delay takes effect.
        error != null -> { notify(error); setLastIssue(lastIssue, "Buscar otro video") }
    } } catch (exception: CancellationException) { throw exception } catch (exception: Exception) { notify("No se pudo comprobar la recompensa. Inténtalo de nuevo más tarde.") }
    finally { setBusy(busy, false) }
}
