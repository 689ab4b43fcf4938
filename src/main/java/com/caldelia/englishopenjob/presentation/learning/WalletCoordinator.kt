/*
 * Routes the learning screen's coin and reward actions into shared progress. Spends, purchases and
 * unlocks go through ProgressWriter: the suspending ones await write and return its Boolean, while
 * claim, purchase and unlockCompanion hand a transform to commit. Ad-coin sync and game completion
 * instead take store.mutex themselves, save through the repository, then update the store. Because
 * the save comes first, a failed save leaves the store's progress untouched.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.game.GameReward
import com.caldelia.englishopenjob.domain.game.GameRules
import com.caldelia.englishopenjob.domain.game.GameRun
import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class WalletCoordinator(
    private val store: LearningStore,
    private val repository: ProgressRepository,
    private val scope: CoroutineScope,
    private val writer: ProgressWriter
) {
    /**
     * A daily run is charged under the shared "daily-challenge" key rather than its world, so
     * every world's daily entry goes to one unlock.
     */
    suspend fun spendGameCoins(world: String, daily: Boolean): Boolean {
        return writer.write { progress ->
            RewardEconomy.unlockGame(progress, if (daily) "daily-challenge" else world)
        }
    }

    suspend fun spendReviveCoins(runId: String): Boolean {
        return writer.write { progress -> RewardEconomy.spendRevive(progress, runId) }
    }

    suspend fun spendHintCoins(runId: String, amount: Int): Boolean {
        return writer.write { progress ->
            RewardEconomy.spend(progress, amount, "hint:$runId", "memory_hint")
        }
    }

    suspend fun spendGameEntry(world: String, daily: Boolean, bonusLives: Int): Boolean {
        return writer.write { progress ->
            val unlocked = RewardEconomy.unlockGame(progress, if (daily) "daily-challenge" else world)
            // Bonus lives are taken from gameLives after the unlock and floored at zero: 3 lives
            // with bonusLives 5 leaves 0. A bonusLives of zero or less keeps the unlocked progress
            // as is.
            if (bonusLives > 0) unlocked.copy(gameLives = (unlocked.gameLives - bonusLives).coerceAtLeast(0)) else unlocked
        }
    }

    suspend fun syncVerifiedAdCoins(balance: AdCoinBalance, owner: String? = store.current().accountId): Int? {
        // The binding version is read before waiting for the lock, so a rebind while waiting is
        // caught by the check below.
        val binding = store.bindingVersion
        store.mutex.withLock {
            // Returns null without saving when the account changed, data is still loading or
            // recovery is pending.
            if (binding != store.bindingVersion || store.current().accountId != owner ||
                store.current().loading || store.current().recoveryRequired) return null
            try {
                val current = store.current().progress
                val synced = RewardEconomy.applyAdCoins(current, balance)
                if (synced != current) {
                    repository.save(synced)
                    store.update { it.copy(progress = synced) }
                }
                // The result is the coin change: 40 coins before and 55 after returns 15, and an
                // unchanged balance returns 0.
                return synced.coins - current.coins
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Exception) {
                store.notify(failure.message ?: "No se pudo sincronizar la recompensa.")
                return null
            }
        }
    }

    fun claim() {
        writer.commit { store.rules.claim(it) }
    }

    fun completeGame(run: GameRun, onReady: (GameReward) -> Unit) {
        scope.launch {
            store.mutex.withLock {
                try {
                    // onReady runs only after the reward is saved and in the store. On failure the
                    // user is notified and onReady is never called.
                    val reward = GameRules(store.rules).complete(store.current().progress, run)
                    repository.save(reward.progress)
                    store.update { it.copy(progress = reward.progress) }
                    onReady(reward)
                } catch (failure: Exception) {
                    store.notify(failure.message ?: "No pudimos guardar la partida. Inténtalo de nuevo.")
                }
            }
        }
    }

    fun badge() = purchase("badge_spark")

    fun purchase(itemId: String) {
        writer.commit { progress ->
            try {
                RewardEconomy.purchase(progress, itemId)
            } catch (failure: IllegalArgumentException) {
                store.notify(failure.message ?: "No se pudo realizar la compra.")
                progress
            } catch (failure: IllegalStateException) {
                store.notify(failure.message ?: "No se pudo realizar la compra.")
                progress
            }
        }
    }

    fun unlockCompanion(id: String) {
        // Ids without a coin price are ignored. An already unlocked pet returns the same progress,
        // so it is never charged twice.
        if (id !in RewardEconomy.petCoinPrices) return
        writer.commit {
            if (RewardEconomy.petUnlocked(it, id)) it
            else RewardEconomy.purchase(it, "pet_$id", store.rules.today())
        }
    }

    // The unlock is skipped if the account binding or the screen changed before the write runs.
    fun unlockTool(tool: RewardEconomy.PracticeTool) {
        val activeScreen = store.current().screen
        val binding = store.bindingVersion
        scope.launch {
            writer.write { progress ->
                if (binding != store.bindingVersion || store.current().screen != activeScreen) {
                    progress
                } else {
                    RewardEconomy.unlockTool(progress, tool, store.rules.today())
                }
            }
        }
    }

}
