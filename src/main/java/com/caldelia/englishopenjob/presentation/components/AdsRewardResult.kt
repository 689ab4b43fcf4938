package com.caldelia.englishopenjob.presentation.components

import android.app.Activity
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.model.AccountFailure
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

/** How one rewarded video ended, as the rewarded-coin button reads it. */
internal sealed interface AdsRewardResult {
    /** The video was earned; the coins are verified once the balance grows past [pendingCoins] in [ownerToken]'s generation. */
    data class Available(val pendingCoins: Long?, val ownerToken: String?) : AdsRewardResult
    /** The server asks to wait before another video. */
    data object Wait : AdsRewardResult
    /** No video was earned: none could be had, it was closed early, or the session changed. */
    data object Unavailable : AdsRewardResult
}

/** Reads the balance, shows the rewarded video and waits until it is closed. */
internal suspend fun EnglishOpenJobAds.awaitReward(activity: Activity, session: String): AdsRewardResult {
    val viewed = CompletableDeferred<Boolean>()
    val before = try {
        val balance = coinBalance(session) ?: return AdsRewardResult.Unavailable
        rewarded(activity, "rewarded_optional") { earned, _ -> viewed.complete(earned) }
        balance
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        adFailure(error, "reservar el video")
        // As in the older flow, a conflict pauses the videos; a rate limit does the same.
        val code = (error as? AccountFailure)?.code
        return if (code in setOf("CONFLICT", "HTTP_409", "RATE_LIMITED", "HTTP_429")) AdsRewardResult.Wait else AdsRewardResult.Unavailable
    }
    return if (viewed.await() && sessionCurrent(session)) {
        AdsRewardResult.Available(before.total, before.generation)
    } else {
        AdsRewardResult.Unavailable
    }
}
