package com.caldelia.englishopenjob.presentation.screens

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.domain.game.GameRun
import com.caldelia.englishopenjob.domain.game.GameStage
import com.caldelia.englishopenjob.domain.game.GameWorld
import com.caldelia.englishopenjob.domain.game.PuzzleMode
import com.caldelia.englishopenjob.domain.game.canPlayLevel
import com.caldelia.englishopenjob.domain.game.currentLevel
import com.caldelia.englishopenjob.domain.game.hasWonLevel
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.GameUiState
import com.caldelia.englishopenjob.presentation.GameViewModel
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.caldelia.englishopenjob.presentation.components.RewardedCoinButton
import java.time.LocalDate
import kotlinx.coroutines.launch

private const val HINT_COST = 5
private const val HINTS_PER_RUN = 3

/**
 * The game hub and the run being played. [onCoins] pays a world's entry (world, daily, bonus
 * lives), [onSpendHint] a hint (run id, coins) and [onSpendRevive] a revive (run id);
 * [onFinished] saves the finished run and hands its reward to [model].
 */
@Composable
internal fun GameScreen(
    state: GameUiState,
    model: GameViewModel,
    progress: Progress,
    voice: VoiceController,
    onBack: () -> Unit,
    onOpenStore: () -> Unit,
    onFinished: () -> Unit,
    onCoins: suspend (String, Boolean, Int) -> Boolean,
    onSpendHint: suspend (String, Int) -> Boolean,
    onSpendRevive: suspend (String) -> Boolean,
    ads: EnglishOpenJobAds,
    adsAllowed: Boolean,
    action: RewardedCoinAction?,
    localMode: Boolean,
    plusActive: Boolean,
    onOpenMap: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val activity = LocalContext.current as? Activity
    val load = remember(model) { GameLoad(model) }
    LaunchedEffect(model, localMode, plusActive) { model.access(guest = localMode, premium = plusActive) }
    LaunchedEffect(model) { load() }
    LaunchedEffect(state.reward) {
        if (state.reward != null && adsAllowed && !plusActive) activity?.let { ads.interstitial(it, "game_completed_interstitial") }
    }
    // Plus includes every world; otherwise the first start of a world pays its unlock, and the
    // stored bonus lives go into the run.
    val play: (GameWorld, Int, Boolean) -> Unit = { world, number, daily ->
        if (!world.accessible) onOpenStore()
        else {
            val bonusLives = if (plusActive) 0 else progress.gameLives
            model.start(world.id, number, progress.game, daily, bonusLives) { plusActive || onCoins(world.id, daily, bonusLives) }
        }
    }
    val hint: (GameRun, Int, () -> Unit) -> Unit = { run, amount, onPaid -> scope.launch { if (gameHint(onSpendHint, run, amount)) onPaid() } }
    val run = state.run
    if (run != null && run.mode == "crossword") {
        CrosswordGame(
            run = run,
            saved = state.reward != null,
            xp = state.reward?.xp ?: 0,
            coins = state.reward?.coins ?: 0,
            onCheck = GameAnswer22(model),
            onAdvance = GameAdvance23(model),
            onHint = { hint(run, HINT_COST, it) },
            onResume = GameResume(model),
            onSave = onFinished,
            onChooseGame = GameWorlds12(model),
            onViewProgress = onOpenMap,
        )
        return
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        state.error?.let { GameError(it.message ?: "No pudimos preparar el juego.", load) }
        when {
            run == null -> GameHub(state, progress, onBack, play)
            run.stage == GameStage.WON || run.stage == GameStage.LOST -> {
                val world = state.worlds.firstOrNull { it.id == run.worldId }
                val reward = state.reward
                ResultPanel(
                    win = run.stage == GameStage.WON,
                    totalScore = run.score,
                    longestCombo = run.bestStreak,
                    bonus = reward?.xp ?: 0,
                    coinsEarned = reward?.coins ?: 0,
                    saved = reward != null,
                    nextUnlocked = !run.daily && world != null && run.level < world.levels,
                    onSave = onFinished,
                    onPlayNext = { world?.let { play(it, run.level + 1, false) } },
                    onRevive = if (run.stage == GameStage.LOST) ({ scope.launch { gameRevive(onSpendRevive, run, model) } }) else null,
                    onWorlds = GameWorlds20(model),
                    onViewProgress = onOpenMap,
                )
                if (adsAllowed && !plusActive) RewardedCoinButton(action, Modifier.align(Alignment.CenterHorizontally))
            }
            else -> {
                TextButton(onClick = GameWorlds8(model)) { Text("Volver a los mundos") }
                val puzzle = PuzzleMode.forWorld(run.mode)
                if (puzzle != null) PuzzleGame(puzzle, run, onSolve = GameSolvePuzzle(model), onMistake = GameMistake(model), onSpendCoins = { amount, onPaid -> hint(run, amount, onPaid) })
                else QuizRun(run, model, voice) { hint(run, HINT_COST, it) }
                Text("❤️ ${run.energy}", fontWeight = FontWeight.Bold)
            }
        }
    }
    if (run != null && run.paused && run.stage !in setOf(GameStage.WON, GameStage.LOST)) AlertDialog(
        onDismissRequest = {},
        title = { Text("Partida en pausa") },
        confirmButton = { Button(onClick = GameResume(model)) { Text("Seguir jugando", fontWeight = FontWeight.Bold) } },
        dismissButton = { TextButton(onClick = GameWorlds12(model)) { Text("Cerrar") } },
    )
}

@Composable
private fun ColumnScope.GameHub(state: GameUiState, progress: Progress, onBack: () -> Unit, play: (GameWorld, Int, Boolean) -> Unit) {
    val game = progress.game
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Juegos", Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        TextButton(onClick = onBack) { Text("Volver") }
    }
    if (state.loading && state.worlds.isEmpty()) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
    state.worlds.sortedWith(CrosswordFirstComparator()).forEach { world ->
        when (world.id) {
            "crossword" -> HeroCard(
                emoji = world.icon,
                eyebrow = "Crucigrama de inglés · ${RewardEconomy.GAME_COST} 🪙",
                title = "Completa las pistas en inglés y descubre las palabras que se cruzan.",
                actionLabel = "Jugar crucigrama →",
                enabled = !state.loading,
                color = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                onClick = { play(world, game.currentLevel(world.id, world.levels), false) },
            )
            "daily" -> {
                val days = game?.daily.orEmpty()
                val today = LocalDate.now()
                // The streak counts back from today, or from yesterday while today is still open.
                val last = if (today.toString() in days) today else today.minusDays(1)
                val streak = generateSequence(0L) { it + 1 }.takeWhile { last.minusDays(it).toString() in days }.count()
                DailyCard(streak = streak, streakMax = days[today.toString()]?.rewarded == true, onActivate = { play(world, 1, true) })
            }
            else -> GamePanel {
                WorldHeader(world.icon, world.title, world.subtitle, world.premium)
                val current = game.currentLevel(world.id, world.levels)
                (1..world.levels).chunked(3).forEach { numbers ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        numbers.forEach { number ->
                            val onClick = { play(world, number, false) }
                            val modifier = Modifier.weight(1f).testTag("level-${world.id}-$number")
                            when {
                                !world.accessible -> LevelButton("Plus 🔒", LevelState.Locked, true, onClick, modifier)
                                game.hasWonLevel(world.id, number) -> LevelButton("✓ $number", LevelState.Done, true, onClick, modifier)
                                canPlayLevel(game, world.id, number) -> LevelButton("Nivel $number", LevelState.Open, number == current, onClick, modifier)
                                else -> LevelButton("🔒 $number", LevelState.Locked, false, onClick, modifier)
                            }
                        }
                        repeat(3 - numbers.size) { Row(Modifier.weight(1f)) {} }
                    }
                }
            }
        }
    }
}

/**
 * A quiz or word-find question of [run]. A hint hides one wrong option of the question; the
 * model answer can be heard once the feedback shows.
 */
@Composable
private fun QuizRun(run: GameRun, model: GameViewModel, voice: VoiceController, onHint: (() -> Unit) -> Unit) {
    val question = run.questions.first { it.id == run.queue[run.index] }
    var hidden by remember(run.id, question.id) { mutableStateOf(setOf<String>()) }
    var hintsUsed by rememberSaveable(run.id) { mutableIntStateOf(0) }
    val correct = run.answers.count { it.correct }
    val answer = GameAnswer4(model)
    GameHud(
        score = run.score,
        combo = run.streak,
        bestCombo = run.bestStreak,
        hintsLeft = HINTS_PER_RUN - hintsUsed,
        hintDisabled = hidden.isNotEmpty() || run.stage != GameStage.QUESTION || run.mode == "words",
        onHint = {
            question.options.firstOrNull { !it.equals(question.answer, ignoreCase = true) }?.let {
                onHint {
                    hintsUsed++
                    hidden = setOf(it)
                }
            }
        },
    )
    LinearProgressIndicator(
        progress = { if (run.daily) (correct / 5f).coerceAtMost(1f) else run.index.toFloat() / run.queue.size },
        modifier = Modifier.fillMaxWidth().height(12.dp).clip(CircleShape),
        trackColor = MaterialTheme.colorScheme.secondaryContainer,
    )
    GamePanel {
        GamePill(question.type.uppercase())
        Text(question.prompt, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        if (run.mode == "words") WordFindChallenge(question, locked = run.stage != GameStage.QUESTION, onReveal = answer)
        else question.options.filter { it !in hidden }.forEachIndexed { index, option ->
            OptionButton(letter = "${'A' + index}", option = option, enabled = run.stage == GameStage.QUESTION && !run.paused, onClick = { answer(option) })
        }
        if (run.stage == GameStage.FEEDBACK) {
            OutlinedButton(onClick = { voice.speak(question.answer) }) { Text("🔊 Escuchar modelo") }
            run.answers.lastOrNull()?.let { FeedbackBox(it.correct, question.answer, question.explanation, GameAdvance5(model)) }
        }
    }
    if (run.daily) Button(onClick = GameFinishDaily(model), enabled = correct >= 5, modifier = Modifier.fillMaxWidth()) {
        Text("Terminar y guardar desafío")
    }
}

@Composable
fun FeedbackBox(correct: Boolean, correctAnswer: String, explanation: String, onNext: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = if (correct) colors.primaryContainer else colors.errorContainer,
        contentColor = if (correct) colors.onPrimaryContainer else colors.onErrorContainer,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(if (correct) "¡Correcto! 🎉" else "Respuesta correcta: $correctAnswer", fontWeight = FontWeight.Bold)
            if (explanation.isNotBlank()) Text(explanation)
            Button(onClick = onNext, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                Text("Siguiente reto →", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
