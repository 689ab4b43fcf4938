package com.caldelia.englishopenjob.presentation.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.model.AdCoinBalance

// State of the older rewarded flow (rewardedCoinAttempt, retryPendingReward, verifyPendingReward).
internal fun readOwner(owner: State<String?>): String? = owner.value
internal fun setBusy(busy: MutableState<Boolean>, value: Boolean) { busy.value = value }
internal fun setRetryAfter(retryAfter: MutableLongState, value: Long) { retryAfter.longValue = value }
internal fun setLastIssue(lastIssue: MutableState<String?>, value: String?) { lastIssue.value = value }
internal fun setPendingBalance(pendingBalance: MutableState<Long?>, value: Long?) { pendingBalance.value = value }
internal fun setPendingGeneration(pendingGeneration: MutableState<String?>, value: String?) { pendingGeneration.value = value }
internal fun setPendingUntil(pendingUntil: MutableLongState, value: Long) { pendingUntil.longValue = value }

/**
 * Waits for the balance to grow past [before], credits it while owner and session are still the
 * same, then clears the pending coins and reports the award, as rememberRewardedCoinAction does.
 */
internal suspend fun verifyReward(ads: EnglishOpenJobAds, owner: String, currentOwner: State<String?>, currentVerified: State<suspend (AdCoinBalance, String) -> Int?>, pendingBalance: MutableState<Long?>, pendingUntil: MutableLongState, currentReward: State<((Int) -> Unit)?>, before: AdCoinBalance, session: String) {
    val coins = ads.waitForCoinBalance(before, session) ?: return
    if (readOwner(currentOwner) != owner || !ads.sessionCurrent(session)) return
    val awarded = currentVerified.value(coins, owner) ?: return
    if (readOwner(currentOwner) == owner && ads.sessionCurrent(session)) {
        setPendingBalance(pendingBalance, null)
        setPendingUntil(pendingUntil, 0L)
        if (awarded > 0) currentReward.value?.invoke(awarded)
    }
}
