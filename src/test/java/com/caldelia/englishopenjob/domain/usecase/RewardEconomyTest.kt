/*
 * Checks the coin and XP economy: lesson and game grants capped per day, store purchases, daily
 * quest and chest claims, and coins credited from an externally counted ad balance. Every call
 * uses one day key and builds Progress and DayProgress values directly, so each assertion depends
 * only on the arguments shown.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import com.caldelia.englishopenjob.domain.model.DayProgress
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.model.Progress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RewardEconomyTest {
    private val date = "2026-03-10"

    @Test
    fun learningAndGameCoinsStopAtTheDailyCap() {
        assertEquals(12, RewardEconomy.lessonCoins(DayProgress(), perfect = true, challenge = true))
        // With 95 already earned today, a grant that would otherwise be larger is cut to 5,
        // reaching 100, and at 120 the grant is zero.
        assertEquals(5, RewardEconomy.lessonCoins(DayProgress(earnedCoins = 95), perfect = true, challenge = true, petBonus = 3))
        assertEquals(0, RewardEconomy.lessonCoins(DayProgress(earnedCoins = 120), perfect = true))
        // Starting from 90 earned coins, the game grant pays 10 coins and 20 XP, and the coins are
        // added to progress.
        val game = RewardEconomy.gameGrant(Progress(), "run", firstReward = true, daily = false, day = DayProgress(earnedCoins = 90, xp = 230), date = date)
        assertEquals(10, game.coins)
        assertEquals(20, game.xp)
        assertEquals(10, game.progress.coins)
    }

    @Test
    fun storeChargesOnceAndRefusesWhatCannotBeBought() {
        val rich = Progress(coins = 100, profile = Profile())
        // The badge costs 60 of the 100 coins, is equipped on the profile and is stored in the
        // inventory; buying it again throws.
        val badge = RewardEconomy.purchase(rich, "badge_spark", date)
        assertEquals(40, badge.coins)
        assertEquals("spark", badge.profile?.badge)
        assertTrue("badge_spark" in badge.inventory)
        assertTrue(runCatching { RewardEconomy.purchase(badge, "badge_spark", date) }.isFailure)
        // Two life packs at 30 each leave 40 coins and give 6 lives. 20 coins are not enough for
        // one pack, and an unknown item id throws.
        val lives = RewardEconomy.purchase(RewardEconomy.purchase(rich, "life_pack", date), "life_pack", date)
        assertEquals(40, lives.coins)
        assertEquals(6, lives.gameLives)
        assertTrue(runCatching { RewardEconomy.purchase(Progress(coins = 20), "life_pack", date) }.isFailure)
        assertTrue(runCatching { RewardEconomy.purchase(rich, "unknown", date) }.isFailure)
    }

    @Test
    fun questsAndTheChestArePaidOncePerDay() {
        val partial = Progress(days = mapOf(date to DayProgress(exercises = 10, sessions = 1, seconds = 120)))
        // With 10 exercises and one session, only those two quests pay, 25 coins together, and the
        // chest stays closed.
        val claimed = RewardEconomy.claimDailyRewards(partial, 10, date)
        assertEquals(25, claimed.coins)
        assertEquals(listOf("exercises", "session"), claimed.dailyQuestClaims[date])
        assertTrue(claimed.chests.isEmpty())
        val finished = claimed.copy(days = mapOf(date to DayProgress(exercises = 12, sessions = 2, seconds = 600)))
        val all = RewardEconomy.claimDailyRewards(finished, 10, date)
        // Once every quest is met, only the unclaimed one pays its 10, plus the chest. A third
        // claim returns an equal value.
        assertEquals(25 + 10 + RewardEconomy.DAILY_CHEST, all.coins)
        assertEquals(true, all.chests[date])
        assertEquals(all, RewardEconomy.claimDailyRewards(all, 10, date))
    }

    @Test
    fun adCoinsArePaidOncePerVerifiedTotal() {
        // adCreditsSeen is the last counted total, so 45 reported against 30 seen pays 15.
        // Reporting 45 again, or a lower 40, returns the same object.
        val first = RewardEconomy.applyAdCoins(Progress(adCreditsSeen = 30), AdCoinBalance("g1", 45), date)
        assertEquals(15, first.coins)
        assertSame(first, RewardEconomy.applyAdCoins(first, AdCoinBalance("g1", 45), date))
        assertSame(first, RewardEconomy.applyAdCoins(first, AdCoinBalance("g1", 40), date))
        val grown = RewardEconomy.applyAdCoins(first, AdCoinBalance("g1", 50), date)
        // Growth to 50 pays only the 5 new credits.
        assertEquals(20, grown.coins)
        // A new generation starts from zero.
        assertEquals(25, RewardEconomy.applyAdCoins(grown, AdCoinBalance("g2", 5), date).coins)
        // Without a generation only growth of the single counter pays.
        val legacy = RewardEconomy.applyAdCoins(Progress(adCreditsSeen = 20), AdCoinBalance(null, 35), date)
        assertEquals(15, legacy.coins)
        assertSame(legacy, RewardEconomy.applyAdCoins(legacy, AdCoinBalance(null, 35), date))
    }
}
