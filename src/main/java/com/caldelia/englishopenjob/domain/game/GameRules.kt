/*
 * Runs the in-game session flow as pure state transitions on an immutable GameRun. start builds a
 * run and its question queue, and the player then moves between travel ticks and answering
 * questions. Each method returns a changed copy, or the run unchanged when it is paused or in the
 * wrong stage. complete folds a finished run into Progress and grants rewards through
 * RewardEconomy. The injected Clock drives the daily seed, answer timestamps and session length.
 */
package com.caldelia.englishopenjob.domain.game

import com.caldelia.englishopenjob.domain.model.Answer
import com.caldelia.englishopenjob.domain.model.DayProgress
import com.caldelia.englishopenjob.domain.model.LearningEvent
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.model.ReviewCard
import com.caldelia.englishopenjob.domain.usecase.LearningRules
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy

import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.util.UUID

import kotlin.random.Random

class GameRules(private val learning: LearningRules, private val clock: Clock = Clock.systemDefaultZone()) {
    /**
     * Shuffles with the seed first, then sorts with a stable sort, so questions with equal
     * priority keep their shuffled order.
     */
    fun order(questions: List<GameQuestion>, cards: Map<String, ReviewCard>, seed: Long) =
        questions.shuffled(Random(seed)).sortedByDescending {
            // Priority is mistakes*3 - streak*4, and unseen questions get 0. For example, 2
            // mistakes and a streak of 1 give 6-4=2, so that question comes before unseen ones.
            cards[it.id]?.let { card -> card.mistakes * 3 - card.streak * 4 } ?: 0
        }

    /**
     * Fails with require when the level is empty or a puzzle level breaks its shape rules.
     */
    fun start(level: GameLevel, cards: Map<String, ReviewCard>, daily: Boolean = false): GameRun {
        require(level.questions.isNotEmpty()) { "Este nivel aún no tiene retos." }
        val id = UUID.randomUUID()
        // Daily runs seed from the date, so the same cards and level give the same order all day.
        // Other runs take their seed from the random run id.
        val seed = if (daily) LocalDate.now(clock).toEpochDay() else id.leastSignificantBits
        val crossword = level.questions.all { it.type == "crossword" }
        if (crossword) CrosswordRules.grid(level.questions)
        val puzzle = PuzzleMode.forWorld(level.worldId)
        if (puzzle != null) {
            // Puzzle levels cannot be daily, must all use the mode's question type, and need
            // unique ids so that solvePuzzle can count one answer per id.
            require(!daily && level.questions.all { it.type == puzzle.questionType })
            require(level.questions.map { it.id }.distinct().size == level.questions.size)
            require(level.questions.all { it.prompt.isNotBlank() && it.answer.isNotBlank() })
            when (puzzle) {
                // Memory needs 2 to 8 pairs, and prompts and answers must each be unique after
                // trimming and lowercasing.
                PuzzleMode.MEMORY -> require(level.questions.size in 2..8 && level.questions.map { normalizePair(it.prompt) }.distinct().size == level.questions.size && level.questions.map { normalizePair(it.answer) }.distinct().size == level.questions.size)
                // Search answers must be 3 to 9 ASCII letters, unique ignoring case.
                PuzzleMode.SEARCH -> require(level.questions.size in 2..8 && level.questions.all { it.answer.matches(Regex("[A-Za-z]{3,9}")) } && level.questions.map { it.answer.uppercase() }.distinct().size == level.questions.size)
                // Phrase options, joined with spaces, must equal the answer after trim and
                // lowercase, so the tiles rebuild the answer.
                PuzzleMode.PHRASE -> require(level.questions.all { it.options.size in 3..8 && it.options.none(String::isBlank) && normalizePair(it.options.joinToString(" ")) == normalizePair(it.answer) })
            }
        }
        // Crossword keeps the level's authored order.
        val source = if (crossword) level.questions else order(level.questions, cards, seed)
        val first = source.distinctBy(GameQuestion::type)
        // Normal runs put the first question of each type up front, then the rest in sorted order.
        // Daily and crossword runs keep the sorted or authored order.
        val queue = if (crossword || daily) source else first + source.filter { it.id !in first.map(GameQuestion::id).toSet() }
        // All queued ids are passed for crossword and puzzle runs, otherwise only the first six.
        // The mode is the puzzle world id, else crossword, else words for word-find, else quiz.
        return GameRun(id.toString(), level.worldId, level.number, daily, Instant.now(clock).toString(), queue, queue.take(if (crossword || puzzle != null) queue.size else 6).map(GameQuestion::id), stage = GameStage.QUESTION, mode = puzzle?.worldId ?: if (crossword) "crossword" else if (level.worldId == "word-find") "words" else "quiz")
    }

    /**
     * The coin lane is always the obstacle lane plus one, mod 3, so they never share a lane. For
     * example, step 2 and level 1 put the obstacle in lane 0 and the coin in lane 1.
     */
    fun obstacle(run: GameRun) = (run.step * 7 + run.level) % 3

    fun coin(run: GameRun) = (run.step * 7 + run.level + 1) % 3

    /**
     * Lanes are clamped to 0..2, and only travel accepts moves.
     */
    fun move(run: GameRun, lane: Int) =
        if (run.stage == GameStage.TRAVEL && !run.paused) run.copy(lane = lane.coerceIn(0, 2))
        else run

    fun tick(run: GameRun): GameRun {
        if (run.paused || run.stage != GameStage.TRAVEL) return run
        // Step 0 never hits, so the opening position is free.
        val hit = run.step > 0 && run.lane == obstacle(run)
        val take = run.lane == coin(run)
        // energy is the next value, and the stage check below uses it.
        val energy = run.energy - if (hit && !run.unlimitedLives) 1 else 0
        val step = run.step + 1
        // LOST wins over QUESTION, and every third step stops travel for a question.
        return run.copy(step = step, energy = energy, coins = run.coins + if (take) 1 else 0, score = run.score + if (take) 5 else 0, stage = when {
            energy <= 0 -> GameStage.LOST
            step % 3 == 0 -> GameStage.QUESTION
            else -> GameStage.TRAVEL
        })
    }

    fun mistake(run: GameRun): GameRun {
        // Penalises a question without answering it, and does nothing when lives are unlimited.
        if (run.paused || run.unlimitedLives || run.stage != GameStage.QUESTION) return run
        val energy = run.energy - 1
        return run.copy(energy = energy, stage = if (energy <= 0) GameStage.LOST else run.stage)
    }

    /**
     * Throws if the queue entry at index has no matching question.
     */
    fun question(run: GameRun) = run.questions.first { it.id == run.queue[run.index] }

    fun answer(run: GameRun, response: String): GameRun {
        // Puzzle runs are rejected here and must go through solvePuzzle.
        if (run.paused || run.stage != GameStage.QUESTION || response.isBlank() || PuzzleMode.forWorld(run.mode) != null) return run
        val question = question(run)
        val correct = if (run.mode == "crossword") CrosswordRules.normalize(response) == CrosswordRules.normalize(question.answer)
        else learning.normalize(response) == learning.normalize(question.answer)
        val row = Answer(question.id, correct, response.take(600), Instant.now(clock).toString())
        // A wrong answer is queued again at the end, except in daily and crossword runs.
        var queue = if (correct || run.daily || run.mode == "crossword") run.queue else run.queue + question.id
        // Daily runs never end on their own: refill the queue before it runs out
        if (run.daily && run.index + 3 >= queue.size) queue = queue + run.questions.map(GameQuestion::id)
        // Points are 10 times a multiplier of streak/3+1, capped at 5. Streaks 0 to 2 earn 10, a
        // streak of 7 earns 30, and from 12 on each answer earns 50. A wrong crossword answer
        // stays on the question and costs no energy.
        return run.copy(
            queue = queue,
            stage = if (run.mode == "crossword" && !correct) GameStage.QUESTION else GameStage.FEEDBACK,
            energy = run.energy - if (!correct && run.mode != "crossword" && !run.unlimitedLives) 1 else 0,
            score = run.score + if (correct) minOf(5, run.streak / 3 + 1) * 10 else 0,
            streak = if (correct) run.streak + 1 else 0,
            answers = run.answers + row,
            feedback = row,
            bestStreak = maxOf(run.bestStreak, if (correct) run.streak + 1 else 0)
        )
    }

    private fun normalizePair(value: String) = value.trim().lowercase()

    /**
     * A wrong or repeated response leaves the run unchanged without any penalty. Ids can be solved
     * in any order except in phrase mode, which must follow the queue index.
     */
    fun solvePuzzle(run: GameRun, id: String, response: String): GameRun {
        val mode = PuzzleMode.forWorld(run.mode) ?: return run
        if (run.paused || run.stage != GameStage.QUESTION || id !in run.queue || run.answers.any { it.id == id }) return run
        if (mode == PuzzleMode.PHRASE && run.queue.getOrNull(run.index) != id) return run
        val question = run.questions.firstOrNull { it.id == id } ?: return run
        if (normalizePair(response) != normalizePair(question.answer)) return run
        val streak = run.streak + 1
        val row = Answer(id, true, response.take(600), Instant.now(clock).toString())
        val answers = run.answers + row
        // index tracks the answer count. The run is won once every queued id has a correct answer,
        // which relies on the unique ids checked in start.
        return run.copy(index = answers.size, stage = if (answers.size == run.queue.size) GameStage.WON else GameStage.QUESTION, score = run.score + 10, streak = streak, answers = answers, bestStreak = maxOf(run.bestStreak, streak))
    }

    /**
     * A daily run never reaches WON here, so it ends only through LOST.
     */
    fun advance(run: GameRun) =
        if (run.paused || run.stage != GameStage.FEEDBACK) run
        else run.copy(
            index = run.index + 1,
            stage = if (run.energy <= 0) GameStage.LOST
            else if (!run.daily && run.index + 1 >= run.queue.size) GameStage.WON
            else GameStage.QUESTION,
            feedback = null
        )

    /**
     * Requires a finished run and returns the updated progress with the xp, coins, correct count
     * and total.
     */
    fun complete(p: Progress, run: GameRun): GameReward {
        require(run.stage == GameStage.WON || run.stage == GameStage.LOST) { "La partida todavía no termina." }
        val g = p.game ?: GameProgress()
        // A run already recorded returns zero gains with the final flag set, so calling complete
        // twice does not double the reward.
        if (run.id in g.runs) return GameReward(p, 0, 0, 0, 0, true)
        val day = LocalDate.now(clock).toString()
        val level = "${run.worldId}:${run.level}"
        val correct = run.answers.count(Answer::correct)
        // Daily runs qualify with at least 5 correct answers, and other runs only by winning.
        val eligible = if (run.daily) correct >= 5 else run.stage == GameStage.WON
        // Rewards are paid once per level, on its first win, and once per day for daily runs.
        val grantable = eligible && if (run.daily) g.daily[day]?.rewarded != true else level !in g.levels
        val progress = p.days[day] ?: DayProgress()
        val grant = RewardEconomy.gameGrant(p, run.id, grantable, run.daily, progress, day)
        val xp = grant.xp
        val coins = grant.coins
        val cards = g.cards.toMutableMap()
        // Every answer, including repeated ones, updates that card's review schedule in answer
        // order.
        run.answers.forEach { cards[it.id] = learning.schedule(cards[it.id], it.correct) }
        // If stats are missing, they are rebuilt from the stored run records before this run is
        // added.
        val stats = g.stats ?: GameStats(
            g.runs.values.sumOf(GameRunRecord::correct),
            g.runs.values.sumOf { it.total - it.correct },
            g.runs.values.sumOf(GameRunRecord::total),
            g.runs.values.sumOf(GameRunRecord::score),
            g.runs.values.maxOfOrNull(GameRunRecord::bestStreak) ?: 0
        )
        val nextStats = stats.copy(
            correct = stats.correct + correct,
            incorrect = stats.incorrect + run.answers.size - correct,
            completed = stats.completed + run.answers.size,
            score = stats.score + run.score,
            bestStreak = maxOf(stats.bestStreak, run.bestStreak)
        )
        // A level keeps its best score, and the run history is trimmed to its 200 most recent
        // entries.
        val next = g.copy(
            levels = if (run.daily || run.stage != GameStage.WON) g.levels else g.levels + (level to GameLevelRecord(maxOf(run.score, g.levels[level]?.score ?: 0), Instant.now(clock).toString())),
            cards = cards,
            runs = (g.runs + (run.id to GameRunRecord(run.score, correct, run.answers.size, run.stage == GameStage.WON, run.answers.size - correct, run.bestStreak, run.mode))).toList().takeLast(200).toMap(),
            daily = if (!run.daily) g.daily else g.daily + (day to GameDailyRecord(maxOf(run.score, g.daily[day]?.best ?: 0), g.daily[day]?.rewarded == true || grantable)),
            stats = nextStats
        )
        // Session time is clamped to 0..1800 seconds, so a wrong clock or an abandoned run cannot
        // add more than half an hour.
        val seconds = Duration.between(Instant.parse(run.startedAt), Instant.now(clock)).seconds.coerceIn(0L, 1800L)
        return GameReward(RewardEconomy.afterActivity(
            grant.progress.copy(
                days = p.days + (day to progress.copy(progress.exercises + run.answers.size, progress.sessions + 1, progress.seconds + seconds, progress.xp + xp, progress.earnedCoins + coins)),
                events = (p.events + LearningEvent("game_completed", Instant.now(clock).toString(), run.worldId)).takeLast(1500),
                game = next
            ),
            day
        ), xp, coins, correct, run.answers.size)
    }
}
