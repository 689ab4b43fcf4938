/*
 * Verifies a reward that is already pending by passing its stored balance snapshot to
 * verifyReward, and turns any failure other than cancellation into a message for the user.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import java.util.concurrent.CancellationException

/**
 * The busy flag is cleared in finally, whether verification succeeds, fails or is cancelled.
 */
private suspend fun verifyPendingReward(pending: AdCoinBalance, session: String, notify: (String) -> Unit, ads: EnglishOpenJobAds, owner: String, currentOwner: State<String?>, currentVerified: State<suspend (AdCoinBalance, String) -> Int?>, pendingBalance: MutableState<Long?>, pendingUntil: MutableLongState, currentReward: State<((Int) -> Unit)?>, busy: MutableState<Boolean>) {
    // CancellationException is rethrown so coroutine cancellation still propagates and is not
    // reported as a failed check.
    try { verifyReward(ads, owner, currentOwner, currentVerified, pendingBalance, pendingUntil, currentReward, pending, session) } catch (exception: CancellationException) { throw exception } catch (exception: Exception) { notify("No se pudo comprobar la recompensa. Inténtalo de nuevo más tarde.") }
    finally { setBusy(busy, false) }
}
