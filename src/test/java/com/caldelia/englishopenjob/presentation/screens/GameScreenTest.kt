/*
 * Plays each game mode through GameScreen on a guest progress seeded with a chosen coin count. The
 * entry, hint and revive callbacks are wired to LearningViewModel as the app wires them, and the
 * tests check stages, rewards and the coin total. show must run before any other helper: it seeds
 * progress, creates both models from one container and waits for the worlds to load. Runs are then
 * driven by tags and texts, using answers read from the run's current question, and save stores a
 * finished run and waits for its reward. The sums in the asserts use an entry of 10 and a first
 * reward of 15.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.app.Application
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.AndroidVoiceController
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.data.idleUntil
import com.caldelia.englishopenjob.data.LocalProgressRepository
import com.caldelia.englishopenjob.domain.game.GameRun
import com.caldelia.englishopenjob.domain.game.GameStage
import com.caldelia.englishopenjob.domain.game.WordSearchBoard
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.presentation.GameEntrySpender
import com.caldelia.englishopenjob.presentation.GameRewardSaver
import com.caldelia.englishopenjob.presentation.GameViewModel
import com.caldelia.englishopenjob.presentation.HintCoinsSpender
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.ReviveCoinsSpender
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.google.gson.Gson
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each job of the game screen, played through GameScreen with the app's view models and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameScreenTest {
    @get:Rule val backend = LocalBackend()
    @get:Rule val compose = createComposeRule()
    private lateinit var learning: LearningViewModel
    private lateinit var game: GameViewModel
    /**
     * Only the onOpenStore callback sets this, so the last test can see that a locked world opened
     * the store.
     */
    private var storeOpened = false

    private fun show(coins: Int = 100) {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Progress written before either model exists is what both models start from.
        runBlocking { LocalProgressRepository(context, Gson()).run { useGuest("en"); save(Progress(coins = coins)) } }
        val container = AppContainer(context)
        learning = container.viewModelFactory.create(LearningViewModel::class.java)
        game = container.gameViewModelFactory.create(GameViewModel::class.java)
        val voice = AndroidVoiceController(context)
        compose.setContent {
            val ui by learning.state.collectAsState()
            val state by game.state.collectAsState()
            GameScreen(
                state = state, model = game, progress = ui.progress, voice = voice,
                onBack = {}, onOpenStore = { storeOpened = true },
                // As the app's root saves a finished run.
                onFinished = { state.run?.let { learning.completeGame(it, GameRewardSaver(game)) } },
                onCoins = GameEntrySpender(learning), onSpendHint = HintCoinsSpender(learning), onSpendRevive = ReviveCoinsSpender(learning),
                ads = container.ads, adsAllowed = false, action = RewardedCoinAction("🎬"),
                localMode = true, plusActive = false, onOpenMap = {},
            )
        }
        // Both models must be loaded: learning for the coin balance, and game for the worlds that
        // the level buttons come from.
        compose.idleUntil { !learning.state.value.loading && game.state.value.worlds.isNotEmpty() }
    }

    /**
     * Throws if no run has started, so use it only after level or a start button.
     */
    private val run: GameRun get() = game.state.value.run!!
    private val coins get() = learning.state.value.progress.coins
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun level(world: String, number: Int = 1) {
        compose.onNodeWithTag("level-$world-$number").performScrollTo().performClick()
        // Starting a level is asynchronous, so this waits until the run for that world exists
        // before anything reads it.
        compose.idleUntil { game.state.value.run?.worldId == world }
    }
    /**
     * The queue, not the order of the questions list, decides which question is current at
     * run.index.
     */
    private fun question() = run.questions.first { it.id == run.queue[run.index] }
    /**
     * Taps the option whose text equals the answer, then moves to the next question.
     */
    private fun answerRight() { click(question().answer); click("Siguiente reto →") }
    private fun save() {
        click("Guardar progreso")
        // reward is set only once the save completes, so its coins can be read straight after.
        compose.idleUntil { game.state.value.reward != null }
    }

    @Test fun aQuizLevelPlayedToTheEndPaysItsRewardOnce() {
        show()
        level("interview-quiz")
        while (run.stage != GameStage.WON) answerRight()
        save()
        // 100 − 10 + 15 = 105. The replay below pays 0 and the total stays 105, so the replay
        // charged no entry either.
        assertEquals(100 - 10 + 15, coins)
        click("Elegir mundo")
        compose.onNodeWithText("✓ 1").assertExists()
        level("interview-quiz")
        while (run.stage != GameStage.WON) answerRight()
        save()
        assertEquals(0, game.state.value.reward!!.coins)
        assertEquals(105, coins)
    }

    @Test fun losingEveryLifeEndsTheRunAndCoinsReviveIt() {
        show()
        level("interview-quiz")
        // Always taps the first wrong option until the lives run out.
        while (run.stage != GameStage.LOST) {
            click(question().options.first { it != question().answer })
            click("Siguiente reto →")
        }
        compose.onNodeWithText("Te quedaste sin vidas").assertExists()
        click("Revivir · 15 🪙")
        compose.idleUntil { game.state.value.run?.stage == GameStage.QUESTION }
        // The revived run resumes at QUESTION with energy 7, and coins are 100 − 10 entry − 15
        // revive = 75.
        assertEquals(7, run.energy)
        assertEquals(100 - 10 - 15, coins)
    }

    @Test fun aHintHidesAWrongOptionForCoins() {
        show()
        level("interview-quiz")
        val wrong = question().options.first { it != question().answer }
        click("💡 Pista (3)")
        // A hint costs 5: 100 − 10 − 5 = 85, and the hint counter drops from 3 to 2.
        compose.idleUntil { coins == 100 - 10 - 5 }
        compose.onNodeWithText(wrong).assertDoesNotExist()
        compose.onNodeWithText("💡 Pista (2)").assertExists()
    }

    // 2 coins are left after the entry, fewer than a hint or a peek costs.
    private fun refused(tap: String) {
        click(tap)
        // learning reports the refusal as a message, and that message is the signal that the tap
        // has been handled.
        compose.idleUntil { learning.state.value.message != null }
        assertEquals(2, coins)
    }

    @Test fun aHintWithoutCoinsHidesNothing() {
        show(coins = 12)
        level("interview-quiz")
        refused("💡 Pista (3)")
        question().options.forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("💡 Pista (3)").assertExists()
    }

    @Test fun aCrosswordHintWithoutCoinsShowsNoClue() {
        show(coins = 12)
        click("Jugar crucigrama →")
        compose.idleUntil { game.state.value.run != null }
        refused("Pista")
        compose.onNodeWithText("Pista: empieza", substring = true).assertDoesNotExist()
    }

    @Test fun aMemoryPeekWithoutCoinsKeepsTheCardsHidden() {
        show(coins = 12)
        level("memory-match")
        refused("👀 Ver todas las cartas · 5 🪙")
        // Every card still shows "?", and the board holds two cards per question.
        compose.onAllNodesWithText("?").assertCountEquals(run.questions.size * 2)
    }

    @Test fun aCrosswordIsSolvedWordByWord() {
        show()
        click("Jugar crucigrama →")
        compose.idleUntil { game.state.value.run != null }
        while (run.stage != GameStage.WON) {
            // Types the current word into the shared input and checks it. waitForIdle lets the run
            // advance before the loop reads stage again.
            compose.onNodeWithTag("crossword-input").performTextInput(question().answer)
            click("Check")
            compose.waitForIdle()
        }
        save()
        assertEquals(100 - 10 + 15, coins)
    }

    @Test fun aMemoryBoardIsSolvedPairByPair() {
        show()
        level("memory-match")
        // The board deals the cards as MemoryGame does: prompt and answer of each question, shuffled by the run id.
        val cards = run.questions.flatMap { listOf(it.id, it.id) }.let { ids ->
            ids.indices.shuffled(Random(run.id.hashCode())).map { ids[it] }
        }
        // Taps both cards of one id in a row, so each pair is revealed together and matched.
        cards.distinct().forEach { id ->
            cards.indices.filter { cards[it] == id }.forEach { compose.onNodeWithTag("memory-$it").performScrollTo().performClick() }
        }
        assertEquals(GameStage.WON, run.stage)
    }

    @Test fun aWordSearchIsSolvedLineByLine() {
        show()
        level("word-search")
        // Rebuilds the board the screen shows, from the same uppercased answers and the run id's
        // hash.
        val board = WordSearchBoard.create(run.questions.map { it.answer.uppercase() }, run.id.hashCode())
        run.questions.forEach { q ->
            val (from, to) = board.letters.indices.flatMap { a -> board.letters.indices.map { a to it } }.first { (a, b) ->
                board.line(a, b)?.map(board.letters::get)?.joinToString("") in q.answer.uppercase().let { setOf(it, it.reversed()) }
            }
            compose.onNodeWithTag("search-$from").performScrollTo().performClick()
            compose.onNodeWithTag("search-$to").performScrollTo().performClick()
        }
        assertEquals(GameStage.WON, run.stage)
    }

    @Test fun phrasePuzzlesAreSolvedBySwappingTiles() {
        show()
        level("phrase-swap")
        while (run.stage != GameStage.WON) {
            // Fills slot n with the answer's nth word: tap the slot label "n.", then the word's
            // tile.
            question().answer.split(" ").forEachIndexed { slot, word -> click("${slot + 1}."); click(word) }
            click("Comprobar frase")
        }
        // A won run holds one answer for each queued question.
        assertEquals(run.queue.size, run.answers.size)
    }

    @Test fun theDailyChallengePaysOnceADay() {
        show()
        // Round 0 is the first daily attempt and round 1 the repeat; only the first pays 15. The
        // total ends at 105, as with one paid entry and one reward.
        repeat(2) { time ->
            click("Aceptar desafío diario →")
            compose.idleUntil { game.state.value.run?.daily == true }
            // Five right answers, then the challenge is ended and saved explicitly.
            repeat(5) { answerRight() }
            click("Terminar y guardar desafío")
            save()
            assertEquals(if (time == 0) 15 else 0, game.state.value.reward!!.coins)
            click("Elegir mundo")
        }
        assertEquals(100 - 10 + 15, coins)
    }

    @Test fun aStartWithoutCoinsLeavesTheHubAndAPlusWorldOpensTheStore() {
        // 5 coins are below the entry, so starting is refused with a message and no run is
        // created.
        show(coins = 5)
        compose.onNodeWithTag("level-interview-quiz-1").performScrollTo().performClick()
        compose.idleUntil { learning.state.value.message != null }
        assertNull(game.state.value.run)
        compose.onNodeWithTag("level-salary-talk-1").performScrollTo().performClick()
        assertTrue(storeOpened)
    }
}
