/*
 * Computes the coin and XP economy on Progress snapshots: the functions that change state take a
 * Progress and return a modified copy. Every coin change goes through the private movement, which
 * records a wallet entry under a string id and skips any id already recorded, so a repeated call
 * with the same id changes no coins. Grants cap XP at 250 per day and learning coins at the daily
 * limit, using the DayProgress the caller passes in. Spends check the balance and throw via
 * require. afterActivity chains streak protection, pet bond, streak milestones and achievements in
 * that order.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import com.caldelia.englishopenjob.domain.model.DayProgress
import com.caldelia.englishopenjob.domain.model.LearningPets
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.model.Session
import com.caldelia.englishopenjob.domain.model.WalletEntry

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.time.temporal.TemporalAdjusters
import java.util.UUID

object RewardEconomy {
    const val DAILY_CHEST = 20
    const val REVIVE_COST = 15
    const val REVIVE_EXTRA_LIVES = 2
    const val CONVERSATION_COST = 10
    const val AI_INTERVIEW_COST = 100
    const val AD_REWARD = 5
    const val DAILY_AD_LIMIT = 10
    /**
     * Caps only the coins that lessonCoins and gameGrant pay, measured against
     * DayProgress.earnedCoins; quests, chests, streak milestones and ads are not limited by it.
     */
    const val MAX_DAILY_LEARNING_COINS = 100
    const val INTERVIEW_XP = 40
    const val INTERVIEW_COINS = 15
    const val GAME_COIN_REWARD = 15
    const val GAME_COST = 10
    const val PET_DANCE_BOND = 10
    const val PET_TRICK_BOND = 5

    /**
     * Pets bought with coins; each becomes a store item "pet_<id>", and petUnlocked treats these
     * ids as locked until bought.
     */
    val petCoinPrices: Map<String, Int> = mapOf(
        LearningPets.ghost.id to 100,
        LearningPets.cactus.id to 100,
        LearningPets.coffee.id to 120,
        LearningPets.pickle.id to 120,
        LearningPets.toast.id to 120,
        LearningPets.robot.id to 60,
        LearningPets.octopus.id to 90
    )
    /**
     * Pets unlocked by reaching a total XP value instead of paying coins.
     */
    val petXpGoals = mapOf(LearningPets.axolotl.id to 80, LearningPets.dragon.id to 250)

    /**
     * lessonCoins adds this bonus only to a perfect lesson, so a non-perfect lesson gets no pet
     * bonus.
     */
    fun petLessonBonus(petId: String?) = when (petId) {
        LearningPets.axolotl.id, LearningPets.ghost.id, LearningPets.cactus.id -> 2
        LearningPets.dragon.id, LearningPets.coffee.id, LearningPets.pickle.id, LearningPets.toast.id -> 3
        else -> 0
    }
    fun petGameBonus(petId: String?) = when (petId) {
        LearningPets.robot.id -> 2
        LearningPets.octopus.id -> 3
        else -> 0
    }

    val storeItems = listOf(
        StoreItem("life_pack", "Pack de vidas", "Suma 3 vidas extra a tus próximas partidas de juegos.", 30, true),
        StoreItem("streak_freeze", "Protector de racha", "Protege un día sin práctica.", 80, true),
        StoreItem("xp_boost", "Impulso de XP", "Duplica el XP de la siguiente sesión.", 100, true),
        StoreItem("badge_spark", "Insignia Spark", "Insignia cosmética para tu perfil.", 60),
    ) + petCoinPrices.map { (id, price) ->
        val pet = LearningPets.byId(id)
        StoreItem("pet_$id", pet.name, pet.personality, price)
    }

    /**
     * Example: the first session of the day (sessions 0), perfect, a challenge, petBonus 3 gives 5
     * + 5 + 5 = 15; with earnedCoins 95 only 5 remain, so 5 is returned, and from 100 upward the
     * result is 0.
     */
    fun lessonCoins(day: DayProgress, perfect: Boolean, challenge: Boolean = false, petBonus: Int = 0): Int {
        val firstSession = if (day.sessions == 0) 5 else 0
        val perfectBonus = if (perfect) 2 + petBonus else 0
        val challengeBonus = if (challenge) 5 else 0
        val desired = firstSession + perfectBonus + challengeBonus
        val remaining = (MAX_DAILY_LEARNING_COINS - day.earnedCoins).coerceAtLeast(0)
        return desired.coerceAtMost(remaining)
    }
    /**
     * Pairs of streak length in days to coins; applyStreakMilestones also gives a streak freeze at
     * 7 and badge_flame at 30.
     */
    private val streakMilestones = listOf(3 to 5, 7 to 15, 14 to 20, 30 to 30, 100 to 100)

    /** First streak milestone (days to coins) not yet rewarded, or null when all are claimed. */
    fun nextStreakReward(progress: Progress): Pair<Int, Int>? =
        streakMilestones.firstOrNull { it.first !in progress.streakRewards }

    /**
     * Example: 8 of 10 correct on a first completion gives 8 * 3 + 25 = 49 XP, 98 with a boost,
     * then capped to 50 if day.xp is already 200. The boost is used up even when the cap cuts the
     * XP to zero.
     */
    fun lessonGrant(
        progress: Progress,
        session: Session,
        correct: Int,
        total: Int,
        firstCompletion: Boolean,
        day: DayProgress,
        date: String = LocalDate.now().toString()
    ): RewardGrant {
        val perfect = total > 0 && correct == total
        var xp = correct * 3 + if (firstCompletion) 25 else 0
        var tuned = progress
        // Placement sessions neither use a boost nor get the pet bonus.
        val boosted = progress.xpBoosts > 0 && session.mode != "placement"
        if (boosted) {
            xp *= 2
            tuned = tuned.copy(xpBoosts = (progress.xpBoosts - 1).coerceAtLeast(0))
        }
        // 250 is the daily XP cap, also used by gameGrant.
        xp = xp.coerceAtMost((250 - day.xp).coerceAtLeast(0))
        val petBonus = if (session.mode == "placement") 0 else petLessonBonus(progress.profile?.companion)
        val coins = lessonCoins(day, perfect, session.mode == "challenge", petBonus)
        tuned = tuned.copy(xp = progress.xp + xp)
        // The wallet id is per session, so calling again for the same session pays no more coins
        // but still adds the XP from the line above.
        if (coins > 0) tuned = movement(tuned, "lesson:${session.id}", coins, "learning_reward", date)
        return RewardGrant(tuned, xp, coins)
    }

    fun gameGrant(
        progress: Progress,
        runId: String,
        firstReward: Boolean,
        daily: Boolean,
        day: DayProgress,
        date: String = LocalDate.now().toString()
    ): RewardGrant {
        // Only a run's first reward pays; other calls return the progress unchanged.
        if (!firstReward) return RewardGrant(progress, 0, 0)
        // Daily runs give 25 XP and others 50, capped by what is left of the 250 daily XP; with
        // day.xp 240 a normal run gives 10.
        val xp = (if (daily) 25 else 50).coerceAtMost((250 - day.xp).coerceAtLeast(0))
        // 15 coins plus 2 for robot or 3 for octopus, cut to the coins still allowed today.
        val gameCoins =
            (
                GAME_COIN_REWARD +
                    petGameBonus(progress.profile?.companion)
            ).coerceAtMost((MAX_DAILY_LEARNING_COINS - day.earnedCoins).coerceAtLeast(0))
        var tuned = progress.copy(xp = progress.xp + xp)
        if (gameCoins > 0) {
            tuned = movement(tuned, "game:$runId", gameCoins, "game_reward", date)
        }
        return RewardGrant(tuned, xp, gameCoins)
    }
    /**
     * The id is the wallet key itself, so once it has been charged, later calls return the
     * progress unchanged, even with a low balance.
     */
    fun spendGame(progress: Progress, id: String, date: String = LocalDate.now().toString()): Progress {
        if (progress.walletEntries.orEmpty().containsKey(id)) return progress
        require(progress.coins >= GAME_COST) { "Necesitas $GAME_COST monedas. Completa misiones o lecciones para conseguirlas." }
        return movement(progress, id, -GAME_COST, "game_entry", date)
    }
    private fun gameUnlockKey(world: String) = "game_unlock:$world"

    fun gameUnlocked(progress: Progress, world: String): Boolean =
        gameUnlockKey(world) in progress.inventory
    fun unlockGame(progress: Progress, world: String, date: String = LocalDate.now().toString()): Progress {
        // The same character pattern is used in isGameUnlock to recognise unlock keys.
        require(world.matches(Regex("[a-zA-Z0-9_-]{1,80}")))
        if (gameUnlocked(progress, world)) return progress
        require(progress.coins >= GAME_COST) { "Necesitas $GAME_COST monedas para desbloquear el juego." }
        val key = gameUnlockKey(world)
        val changed = movement(progress, key, -GAME_COST, "game_unlock", date)
        // gameUnlocked reads the inventory, not the wallet, so the key must be added here for the
        // unlock to count.
        return changed.copy(inventory = changed.inventory + key)
    }
    fun isGameUnlock(key: String) =
        key.matches(Regex("game_unlock:[a-zA-Z0-9_-]{1,80}"))
    /**
     * The balance is checked before movement, so a low balance throws even when the id was already
     * charged.
     */
    fun spend(progress: Progress, amount: Int, id: String, reason: String, date: String = LocalDate.now().toString()): Progress {
        require(amount > 0) { "El importe debe ser positivo." }
        require(progress.coins >= amount) { "Necesitas $amount monedas." }
        return movement(progress, id, -amount, reason, date)
    }
    fun spendRevive(progress: Progress, runId: String, date: String = LocalDate.now().toString()): Progress {
        val id = "revive:$runId"
        if (progress.walletEntries.orEmpty().containsKey(id)) return progress
        require(progress.coins >= REVIVE_COST) { "Necesitas $REVIVE_COST monedas para revivir la partida." }
        return movement(progress, id, -REVIVE_COST, "game_revive", date)
    }

    /**
     * There is no balance check here; movement rejects a negative result, and a repeated sessionId
     * charges nothing.
     */
    fun spendConversation(progress: Progress, sessionId: String, date: String) =
        movement(progress, "conversation:$sessionId", -CONVERSATION_COST, "conversation_entry", date)

    fun spendAiInterview(progress: Progress, sessionId: String, date: String) =
        movement(progress, "ai_interview:$sessionId", -AI_INTERVIEW_COST, "ai_interview_entry", date)

    /**
     * key is both the inventory entry and the suffix of the unlock wallet id.
     */
    enum class PracticeTool(val key: String, val title: String, val cost: Int) {
        TRANSLATOR("tool_translator", "Traducir entrevista", 15),
        CAMERA("tool_camera", "Traducir con cámara", 20)
    }

    fun toolUnlocked(progress: Progress, tool: PracticeTool) = tool.key in progress.inventory

    /**
     * The balance is enforced only by movement's non-negative check.
     */
    fun unlockTool(progress: Progress, tool: PracticeTool, date: String): Progress {
        if (toolUnlocked(progress, tool)) return progress
        val changed = movement(progress, "unlock:${tool.key}", -tool.cost, "tool_unlock", date)
        return changed.copy(inventory = changed.inventory + tool.key)
    }

    /**
     * balance.total is a running total per generation. Example: with no generations recorded and
     * adCreditsSeen 30, a first generation total of 50 pays 20; the same total again pays nothing;
     * a later generation reporting 8 pays all 8, since its base is 0.
     */
    fun applyAdCoins(
        progress: Progress,
        balance: AdCoinBalance,
        date: String = LocalDate.now().toString()
    ): Progress = balance.generation?.let { generation ->
        require(balance.total >= 0L) { "El total publicitario no puede ser negativo." }
        val recorded = progress.adGenerationTotals.orEmpty()
        val previous = recorded[generation]
        if (previous != null && balance.total <= previous) return progress
        // Only the very first generation subtracts adCreditsSeen, so credits counted before
        // generations existed are not paid twice.
        val base = previous ?: if (recorded.isEmpty()) minOf(progress.adCreditsSeen, balance.total) else 0L
        val delta = balance.total - base
        // Makes sure coins plus delta fits in an Int before toInt narrows it.
        require(delta <= Integer.MAX_VALUE - progress.coins.toLong()) {
            "El saldo excede la capacidad de la cartera."
        }
        progress.copy(
            adCreditsSeen = maxOf(progress.adCreditsSeen, balance.total),
            adGenerationTotals = recorded + (generation to balance.total)
        ).let { seen -> if (delta == 0L) seen else movement(seen, "ssv:$generation:${balance.total}", delta.toInt(), "verified_ad", date) }
    } ?: run {
        // A balance without a generation falls back to comparing against adCreditsSeen.
        applyVerifiedAdBalance(progress, balance.total, date)
    }

    /**
     * Example: adCreditsSeen 40 and a verified 55 add 15 coins and set adCreditsSeen to 55; 55
     * again or less changes nothing.
     */
    fun applyVerifiedAdBalance(progress: Progress, verifiedBalance: Long, date: String = LocalDate.now().toString()): Progress {
        if (verifiedBalance <= progress.adCreditsSeen) return progress
        val delta = verifiedBalance - progress.adCreditsSeen
        require(delta <= Integer.MAX_VALUE - progress.coins.toLong()) { "El saldo excede la capacidad de la cartera." }
        return movement(progress, "ssv:$verifiedBalance", delta.toInt(), "verified_ad", date)
            .copy(adCreditsSeen = verifiedBalance)
    }

    /**
     * The session quest also counts as done after 10 exercises without a session. value is cut to
     * goal for display, but completed compares the raw value.
     */
    fun quests(progress: Progress, goalMinutes: Int, date: String = LocalDate.now().toString()): List<DailyQuest> {
        val day = progress.days[date] ?: DayProgress()
        val claimed = progress.dailyQuestClaims[date].orEmpty().toSet()
        // A local helper that builds one DailyQuest and marks it claimed when its id is already in
        // today's claims.
        fun q(id: String, title: String, value: Int, goal: Int, coins: Int) = DailyQuest(
            id, title, value.coerceAtMost(goal), goal, coins, value >= goal, id in claimed
        )
        return listOf(
            q("session", "Completa 1 sesión", maxOf(day.sessions, if (day.exercises >= 10) 1 else 0), 1, 10),
            q("exercises", "Resuelve 10 ejercicios", day.exercises, 10, 15),
            q("minutes", "Cumple tu meta de ${goalMinutes.coerceAtLeast(1)} min", (day.seconds / 60).toInt(), goalMinutes.coerceAtLeast(1), 10),
        )
    }

    fun claimDailyRewards(progress: Progress, goalMinutes: Int, date: String = LocalDate.now().toString()): Progress {
        var updated = progress
        val claimed = progress.dailyQuestClaims[date].orEmpty().toMutableSet()
        // claimed grows inside the loop, so each stored claim list also holds the quests paid
        // earlier in the same call.
        quests(progress, goalMinutes, date).filter { it.completed && !it.claimed }.forEach { quest ->
            updated = movement(updated, "quest:$date:${quest.id}", quest.coins, "daily_quest", date)
                .copy(dailyQuestClaims = updated.dailyQuestClaims + (date to (claimed + quest.id).toList().sorted()))
                .also { claimed.add(quest.id) }
        }
        // The quests are rebuilt from updated so claims made in this call count; the chests map
        // stops a second chest that day.
        val allClaimed = quests(updated, goalMinutes, date).all { it.claimed }
        if (allClaimed && updated.chests[date] != true) {
            updated = movement(updated, "chest:$date", DAILY_CHEST, "daily_chest", date)
                .copy(chests = updated.chests + (date to true))
        }
        return updated
    }

    fun purchase(progress: Progress, itemId: String, date: String = LocalDate.now().toString()): Progress {
        val item = storeItems.firstOrNull { it.id == itemId } ?: error("Artículo inexistente.")
        require(item.repeatable || itemId !in progress.inventory) { "Ya tienes este artículo." }
        require(progress.coins >= item.cost) { "No tienes suficientes monedas." }
        // The wallet id is random, so every purchase is charged; only items added to the inventory
        // are blocked from being bought twice.
        val charged = movement(progress, "store:${UUID.randomUUID()}", -item.cost, "store_purchase", date)
        return when (itemId) {
            "life_pack" -> charged.copy(gameLives = charged.gameLives + 3)
            "streak_freeze" -> charged.copy(streakFreezes = charged.streakFreezes + 1)
            "xp_boost" -> charged.copy(xpBoosts = charged.xpBoosts + 1)
            "badge_spark" -> charged.copy(
                inventory = charged.inventory + itemId,
                profile = charged.profile?.copy(badge = "spark")
            )
            else -> charged.copy(inventory = charged.inventory + itemId)
        }
    }

    /**
     * The current companion and bought pets are always unlocked; XP pets need enough total XP,
     * coin pets need a purchase, and any other id is unlocked.
     */
    fun petUnlocked(progress: Progress, petId: String) = progress.profile?.companion == petId || "pet_$petId" in progress.inventory || when {
        petId in petXpGoals -> progress.xp >= petXpGoals.getValue(petId)
        petId in petCoinPrices -> false
        else -> true
    }

    fun afterActivity(progress: Progress, date: String = LocalDate.now().toString()): Progress {
        // Protection runs first so a day it saves counts toward the streak used for milestones and
        // achievements.
        val protected = applyStreakProtection(progress, date)
        val withBond = protected.profile?.companion?.let { petId ->
            protected.copy(petBonds = protected.petBonds + (petId to ((protected.petBonds[petId] ?: 0) + 1).coerceAtMost(20)))
        } ?: protected
        return applyStreakMilestones(withBond, date).let { it.copy(achievements = achievements(it, date)) }
    }

    /**
     * Spends one freeze when yesterday has no exercises and is not protected, but the day before
     * is active, so only a one-day gap is bridged. An unparseable date leaves progress unchanged.
     */
    private fun applyStreakProtection(progress: Progress, date: String): Progress {
        if (progress.streakFreezes <= 0) return progress
        val today = runCatching { LocalDate.parse(date) }.getOrElse { return progress }
        val missed = today.minusDays(1)
        val active = { day: LocalDate -> (progress.days[day.toString()]?.exercises ?: 0) > 0 || day.toString() in progress.protectedDays }
        return if (!active(missed) && active(missed.minusDays(1))) {
            progress.copy(streakFreezes = progress.streakFreezes - 1,
                protectedDays = progress.protectedDays + missed.toString())
        } else progress
    }

    private fun applyStreakMilestones(progress: Progress, date: String): Progress {
        val streak = streak(progress, date)
        var updated = progress
        // Filters against the original streakRewards; the "streak:<n>" wallet id also makes each
        // milestone pay at most once.
        streakMilestones.filter { streak >= it.first && it.first !in progress.streakRewards }.forEach { (milestone, coins) ->
            updated = movement(updated, "streak:$milestone", coins, "streak_reward", date).copy(
                streakRewards = updated.streakRewards + milestone,
                streakFreezes = updated.streakFreezes + if (milestone == 7) 1 else 0,
                inventory = updated.inventory + if (milestone == 30) setOf("badge_flame") else emptySet()
            )
        }
        return updated
    }

    /**
     * Earlier achievements are kept; perfect_10 counts completed lessons whose best reached a
     * positive total.
     */
    fun achievements(progress: Progress, date: String = LocalDate.now().toString()): Set<String> = buildSet {
        addAll(progress.achievements)
        if (progress.completed.isNotEmpty()) add("first_lesson")
        if (streak(progress, date) >= 7) add("streak_7")
        if (progress.xp >= 1_000) add("xp_1000")
        if (progress.completed.values.count { it.best >= it.total && it.total > 0 } >= 10) add("perfect_10")
        if ((progress.game?.runs?.size ?: 0) >= 10) add("gamer_10")
    }

    /**
     * If today has no exercises, counting starts yesterday, so an unfinished today does not break
     * the streak. Example: exercises on the last two days and a protected day before them, then an
     * empty day, gives 3. An unparseable date falls back to today.
     */
    fun streak(progress: Progress, today: String = LocalDate.now().toString()): Int {
        var day = runCatching { LocalDate.parse(today) }.getOrDefault(LocalDate.now())
        if ((progress.days[day.toString()]?.exercises ?: 0) == 0) day = day.minusDays(1)
        var value = 0
        while ((progress.days[day.toString()]?.exercises ?: 0) > 0 || day.toString() in progress.protectedDays) {
            value += 1
            day = day.minusDays(1)
        }
        return value
    }
    /**
     * A new level every 250 XP: 600 XP is level 3 with 100 into it; negative XP counts as 0.
     */
    fun level(xp: Int) = xp.coerceAtLeast(0) / 250 + 1
    fun xpIntoLevel(xp: Int) = xp.coerceAtLeast(0) % 250

    /**
     * Sums XP for the Monday to Sunday week holding today; keys that are not ISO dates are
     * skipped.
     */
    fun weeklyXp(progress: Progress, today: LocalDate = LocalDate.now()): Int {
        val monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val sunday = monday.plusDays(6)
        return progress.days.entries.filter { (day, _) ->
            val date = try {
                LocalDate.parse(day)
            } catch (e: DateTimeParseException) {
                null
            }
            date != null && !date.isBefore(monday) && !date.isAfter(sunday)
        }.sumOf { it.value.xp }
    }

    /** Grants the interview coins and XP once per lesson. */
    fun interviewGrant(progress: Progress, lessonId: String, date: String = LocalDate.now().toString()): Progress {
        // XP is added only when the wallet id is new, so repeated calls give neither coins nor XP
        // again.
        val id = "interview_reward:$lessonId"
        if (id in progress.walletEntries.orEmpty()) return progress
        return movement(progress, id, INTERVIEW_COINS, "interview_complete", date)
            .copy(xp = progress.xp + INTERVIEW_XP)
    }

    /**
     * A known id returns the progress unchanged without an error. addExact throws
     * ArithmeticException on Int overflow, and a negative balance is rejected.
     */
    private fun movement(progress: Progress, id: String, delta: Int, reason: String, date: String): Progress {
        if (id in progress.walletEntries.orEmpty()) return progress
        val next = Math.addExact(progress.coins, delta)
        require(next >= 0) { "Saldo insuficiente." }
        return progress.copy(
            coins = next,
            walletEntries = (progress.walletEntries.orEmpty() + (id to WalletEntry(delta, reason, date))).entries
                .toList().takeLast(2_048).associate { it.key to it.value }
        )
    }
}
