/*
 * Folds a guest's progress into the account's progress for the same language and returns a copy of
 * the account. On shared keys, account data mostly wins. Scores and counters take the larger value
 * rather than a sum. Guest inventory carries over only for ids the reward catalogue recognises.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.game.GameProgress
import com.caldelia.englishopenjob.domain.model.DayProgress
import com.caldelia.englishopenjob.domain.model.Progress

object GuestProgressMerge {
    fun merge(account: Progress, guest: Progress): Progress {
        // Throws IllegalArgumentException when the languages differ.
        require(account.language == guest.language) { "El progreso pertenece a otro idioma." }

        // Map plus keeps the right operand, so account entries win at first; a guest entry
        // replaces one only with a strictly higher best.
        val completed = (guest.completed + account.completed).toMutableMap().apply { guest.completed.forEach { (id, item) ->
            if (item.best > (account.completed[id]?.best ?: -1)) put(id, item)
        } }

        // For a date in both maps, each counter takes the larger value: 3 and 5 exercises give 5.
        val days = (guest.days + account.days).toMutableMap().apply { guest.days.forEach { (date, item) ->
            account.days[date]?.let {
                put(date, DayProgress(maxOf(it.exercises, item.exercises), maxOf(it.sessions, item.sessions),
                    maxOf(it.seconds, item.seconds), maxOf(it.xp, item.xp),
                    maxOf(it.earnedCoins, item.earnedCoins)))
            }
        } }

        val accountGame = account.game ?: GameProgress()
        val guestGame = guest.game ?: GameProgress()
        val selectedProfile = account.profile ?: guest.profile
        // On a shared key, including ad receipts, the account's entry is kept.
        val mergedWallet = (guest.walletEntries ?: emptyMap()) + (account.walletEntries ?: emptyMap())
        val xp = maxOf(account.xp, guest.xp)
        // Maximum, not sum: 120 and 80 coins merge to 120.
        val coins = maxOf(account.coins, guest.coins)
        // Guest items must be game unlocks, or pet ids whose name after "pet_" has a coin price.
        val mergedInventory = account.inventory + guest.inventory.filter { id ->
            RewardEconomy.isGameUnlock(id) || (id.startsWith("pet_") &&
                RewardEconomy.petCoinPrices.containsKey(id.removePrefix("pet_")))
        }
        val mergedBonds = (account.petBonds.keys + guest.petBonds.keys).associateWith { id ->
            maxOf(account.petBonds[id] ?: 0, guest.petBonds[id] ?: 0)
        }

        return account.copy(
            profile = selectedProfile,
            xp = xp,
            coins = coins,
            walletEntries = mergedWallet,
            completed = completed,
            cards = guest.cards + account.cards,
            days = days,
            sessions = guest.sessions + account.sessions,
            conversations = (guest.conversations + account.conversations).distinct().takeLast(50),
            conversationCount = maxOf(account.conversationCount, guest.conversationCount),
            events = (guest.events + account.events).distinct().takeLast(1500),
            chests = guest.chests + account.chests,
            placement = when {
                (guest.placement?.level ?: -1) > (account.placement?.level ?: -1) -> guest.placement
                else -> account.placement
            },
            activeSession = account.activeSession ?: guest.activeSession,
            game = accountGame.copy(
                levels = guestGame.levels + accountGame.levels,
                cards = guestGame.cards + accountGame.cards,
                runs = guestGame.runs + accountGame.runs,
                daily = guestGame.daily + accountGame.daily
            ),
            inventory = mergedInventory,
            petBonds = mergedBonds
        )
    }
}
