/*
 * Holds the game screen's state in one StateFlow and drives a level run through GameRules. load
 * and start build the rules from the catalog once, then fetch worlds or a level on viewModelScope.
 * Both are guarded by the shared loading flag and report failures as an AccountFailure in the
 * error field. Move, answer, mistake, solvePuzzle and advance replace the current run with the
 * rules' result, and leave the state unchanged while no run is stored. Access flags and revive
 * lives are kept in private fields and applied when a run starts.
 */
package com.caldelia.englishopenjob.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldelia.englishopenjob.domain.game.GameProgress
import com.caldelia.englishopenjob.domain.game.GameRepository
import com.caldelia.englishopenjob.domain.game.GameReward
import com.caldelia.englishopenjob.domain.game.GameRules
import com.caldelia.englishopenjob.domain.game.GameStage
import com.caldelia.englishopenjob.domain.game.canPlayLevel
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.repository.CatalogRepository
import com.caldelia.englishopenjob.domain.usecase.LearningRules
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameViewModel(private val repository: GameRepository, private val catalog: CatalogRepository): ViewModel() {
    private val mutable = MutableStateFlow(GameUiState())
    val state: StateFlow<GameUiState> = mutable.asStateFlow()
    /**
     * Built lazily from the catalog on the first load or start and then reused, so a stored run
     * always has rules available to the run-based calls below.
     */
    private var rules: GameRules? = null
    private var guest = true
    private var premium = false
    /**
     * Lives granted by a revive are added to the next started run's energy, then cleared once that
     * run is authorized or on reset.
     */
    private var extraLives = 0
    private var request: Job? = null
    fun access(guest: Boolean, premium: Boolean) { this.guest = guest; this.premium = premium; mutable.update { it.copy(run = it.run?.copy(unlimitedLives = premium)) } }
    /**
     * A second call while loading is ignored, and cancellation is rethrown so it is not reported
     * as an error. The finally block clears loading on every outcome.
     */
    fun load() { if (mutable.value.loading) return; mutable.update { it.copy(loading = true, error = null) }; request = viewModelScope.launch {
        try { if (rules == null) rules = GameRules(LearningRules(catalog.load())); val loaded = repository.worlds(); mutable.update { it.copy(worlds = loaded) } }
        catch (cancelled: CancellationException) { throw cancelled } catch (failure: AccountFailure) { mutable.update { it.copy(error = failure) } }
        catch (ignored: Exception) { mutable.update { it.copy(error = AccountFailure("No pudimos preparar el juego.", "GAME_UNAVAILABLE")) } } finally { mutable.update { it.copy(loading = false) } }
    } }
    fun start(world: String, number: Int, progress: GameProgress?, daily: Boolean = false, bonusLives: Int = 0, authorize: suspend (String) -> Boolean = { true }) { if (mutable.value.loading) return; mutable.update { it.copy(loading = true, error = null) }; request = viewModelScope.launch {
        // A level that was just lost can be replayed without the unlock check, which lets
        // retryWithExtraLives pass null progress. Daily runs outside the daily world also pull in
        // daily level 1's questions when that world is listed as accessible.
        try { if (rules == null) rules = GameRules(LearningRules(catalog.load())); val repeatLost = mutable.value.run?.let { it.stage == GameStage.LOST && it.worldId == world && it.level == number } == true; if (!daily && !repeatLost && !canPlayLevel(progress, world, number)) throw AccountFailure("Completa el nivel anterior para desbloquear este.", "LEVEL_LOCKED"); val selected = repository.level(world, number); val review = if (daily && world != "daily" && mutable.value.worlds.any { it.id == "daily" && it.accessible }) repository.level("daily", 1).questions else emptyList()
            // Questions are merged by id, so review items already in the level appear once. Energy
            // starts at 5 plus lives, e.g. 5 + 0 extra + 2 bonus gives 7.
            val prepared = selected.copy(questions = (selected.questions + review).distinctBy { it.id }); val started = rules!!.start(prepared, progress?.cards.orEmpty(), daily).copy(energy = 5 + extraLives + bonusLives, unlimitedLives = premium)
        // When authorize refuses the id, no run is stored and extraLives is kept for the next
        // attempt.
        if (authorize(started.id)) { mutable.update { it.copy(run = started, reward = null) }; extraLives = 0 } }
        catch (cancelled: CancellationException) { throw cancelled } catch (failure: AccountFailure) { mutable.update { it.copy(error = failure) } }
        catch (ignored: Exception) { mutable.update { it.copy(error = AccountFailure("No pudimos iniciar esta partida.", "GAME_UNAVAILABLE")) } } finally { mutable.update { it.copy(loading = false) } }
    } }
    /**
     * Acts only on a lost run while nothing is loading, restarting the same level and daily mode
     * with revive lives.
     */
    fun retryWithExtraLives() { val current = mutable.value.run ?: return; if (current.stage != GameStage.LOST || mutable.value.loading) return; extraLives = RewardEconomy.REVIVE_EXTRA_LIVES; start(current.worldId, current.level, null, current.daily) }
    fun move(lane: Int) { mutable.update { it.copy(run = it.run?.let { run -> rules!!.move(run, lane) }) } }
    fun answer(value: String) { mutable.update { it.copy(run = it.run?.let { run -> rules!!.answer(run, value) }) } }
    fun mistake() { mutable.update { it.copy(run = it.run?.let { run -> rules?.mistake(run) ?: run }) } }
    fun solvePuzzle(id: String, answer: String) { mutable.update { it.copy(run = it.run?.let { run -> rules?.solvePuzzle(run, id, answer) ?: run }) } }
    fun advance() { mutable.update { it.copy(run = it.run?.let { run -> rules!!.advance(run) }) } }
    /**
     * Ends a daily run as won once it has at least five correct answers, but only while unpaused
     * and in question or feedback; otherwise the state is returned unchanged.
     */
    fun finishDaily() { mutable.update { item -> item.run?.let { run -> if (run.daily && !run.paused && run.stage in setOf(GameStage.QUESTION, GameStage.FEEDBACK) && run.answers.count { answer -> answer.correct } >= 5) item.copy(run = run.copy(stage = GameStage.WON, feedback = null)) else item } ?: item } }
    fun pause() { mutable.update { it.copy(run = it.run?.copy(paused = true)) } }; fun resume() { mutable.update { it.copy(run = it.run?.copy(paused = false)) } }
    fun saved(reward: GameReward) { mutable.update { it.copy(reward = reward) } }
    /**
     * worlds drops the run and reward before reloading. reset cancels any pending load or start
     * and restores a fresh state, but the built rules and access flags are kept.
     */
    fun worlds() { mutable.update { it.copy(run = null, reward = null) }; load() }; fun reset() { request?.cancel(); extraLives = 0; mutable.value = GameUiState() }
}
