/*
 * Holds the coin prices and ad limits, and credits rewarded ads onto a Progress. Spending and
 * balance changes go through RewardEconomy. The ad path checks a per-id receipt and a per-day
 * count, then writes a receipt entry so the same id is ignored later.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.model.WalletEntry
import java.time.LocalDate

object CoinEconomy {
    const val GAME_COST = 10
    const val AD_REWARD = 5
    const val DAILY_AD_LIMIT = 10
    fun spend(p:Progress,id:String,date:String=LocalDate.now().toString())=RewardEconomy.spendGame(p,id,date)
    // Each legacy ad id is credited once; a repeated id returns the progress unchanged.
    fun ad(p:Progress,id:String,date:String=LocalDate.now().toString()):Progress{
        // The receipt key lives in the same wallet map as other entries, prefixed so it sits apart
        // from them.
        val marker="legacy-ad:$id"
        if((p.walletEntries ?: emptyMap()).containsKey(marker)) return p
        // Only entries with reason "verified_ad" for the given date count; the receipt written
        // below uses "ad_receipt", so it is not counted here.
        val countedToday=(p.walletEntries ?: emptyMap()).values.count {
            it.reason == "verified_ad" && it.date == date
        }
        // With 9 counted entries today the call proceeds; with 10 it throws
        // IllegalArgumentException.
        require(countedToday<DAILY_AD_LIMIT){
            "Ya alcanzaste el límite diario de anuncios recompensados."
        }
        val verified=RewardEconomy.applyVerifiedAdBalance(
            p,
            p.adCreditsSeen + AD_REWARD,
            date
        )
        // The receipt is added after the balance update, so a throwing require leaves no receipt.
        return verified.copy(walletEntries = (verified.walletEntries ?: emptyMap()) + (marker to
            WalletEntry(0,"ad_receipt",date)))
    }
}
