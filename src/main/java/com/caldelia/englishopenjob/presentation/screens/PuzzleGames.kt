/*
 * Chooses which puzzle mini-game to show for a game run, maps words to emoji, and builds sample
 * runs for design-time previews. PuzzleGame gets a mode and a run, turns the run's answers into a
 * set of ids, and hands the run and callbacks to the memory, search or phrase game. wordIcon is a
 * standalone text-to-emoji lookup. The private preview functions render each game inside the app
 * theme with fixed sample runs and callbacks that do nothing.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import com.caldelia.englishopenjob.domain.game.GameQuestion
import com.caldelia.englishopenjob.domain.game.GameRun
import com.caldelia.englishopenjob.domain.game.GameStage
import com.caldelia.englishopenjob.domain.game.PuzzleMode
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

/**
 * Each game gets only the callbacks it takes: only MEMORY gets onSpendCoins, and PHRASE gets no
 * answer-id set. The optional callbacks default to null.
 */
@Composable
fun PuzzleGame(
    mode: PuzzleMode,
    run: GameRun,
    onSolve: (String, String) -> Unit,
    onMistake: (() -> Unit)? = null,
    onSpendCoins: ((Int, () -> Unit) -> Unit)? = null
) {
    // Keying on run.id drops all composition state below it when a new run starts, so a game's
    // remembered state cannot carry over from the previous run.
    key(run.id) {
        // The set is rebuilt only when run.answers changes, not on every recomposition. Duplicate
        // ids collapse into one entry.
        val answerIds = remember(run.answers) {
            run.answers.map { it.id }.toSet()
        }

        when (mode) {
            PuzzleMode.MEMORY -> MemoryGame(run, answerIds, onSolve, onSpendCoins, onMistake)
            PuzzleMode.SEARCH -> SearchGame(run, answerIds, onSolve, onMistake)
            PuzzleMode.PHRASE -> PhraseGame(run, onSolve, onMistake)
        }
    }
}

// ─── Small emoji / icon helper ─────────────────────────────────────────────

fun wordIcon(text: String): String {
    // Lowercasing makes matching case-insensitive, so "Hola / Saludo" matches the first branch and
    // gets 👋. Branches are tried top to bottom and the first match wins, so "thanks for the job"
    // gets 🙏, not 💼. Matching is by substring, so "network" contains "work" and gets 💼, and
    // "already" contains "read" and gets 📖.
    val w = text.lowercase()
    return when {
        "hola" in w || "hello" in w || "saludo" in w -> "👋"
        "gracias" in w || "thanks" in w || "thank" in w -> "🙏"
        "favor" in w || "please" in w -> "🤲"
        "trabajo" in w || "job" in w || "work" in w || "role" in w -> "💼"
        "entrevista" in w || "interview" in w -> "🎯"
        "equipo" in w || "team" in w -> "👥"
        "agua" in w || "water" in w -> "💧"
        "casa" in w || "house" in w || "home" in w -> "🏠"
        "comida" in w || "food" in w -> "🍲"
        "tiempo" in w || "time" in w -> "⏰"
        "dinero" in w || "money" in w || "coin" in w -> "🪙"
        "amigo" in w || "friend" in w -> "🤝"
        "libro" in w || "book" in w || "read" in w -> "📖"
        "musica" in w || "música" in w || "music" in w -> "🎵"
        "viaje" in w || "travel" in w || "trip" in w -> "\u2708\uFE0F"
        "telefono" in w || "teléfono" in w || "phone" in w -> "📱"
        "correo" in w || "email" in w || "mail" in w -> "\u2709\uFE0F"
        "proyecto" in w || "project" in w -> "📁"
        "exito" in w || "éxito" in w || "success" in w -> "🏆"
        "solucion" in w || "solución" in w || "solution" in w -> "💡"
        "cafe" in w || "café" in w || "coffee" in w -> "\u2615"
        "bueno" in w || "good" in w -> "✨"
        "pregunta" in w || "question" in w -> "❓"
        else -> {
            // Text that matches no keyword gets an icon chosen from its hash, so the same text
            // always gets the same icon between calls.
            val icons = listOf("📌", "🔖", "🧩", "🎴", "✨", "🔤", "🃏", "💠")
            icons[kotlin.math.abs(w.hashCode()) % icons.size]
        }
    }
}

/**
 * The light and dark previews render MemoryGame with the same sample run. Only the theme's night
 * mode differs.
 */
@Preview(showBackground = true, name = "Light · 360dp")
@Composable
private fun MemoryGamePreview() {
    EnglishOpenJobTheme {
        val run = remember { previewGameRun() }
        MemoryGame(
            run = run,
            answerIds = run.answers.map { it.id }.toSet(),
            onSolve = { _, _ -> },
            onSpendCoins = { _, _ -> }
        )
    }
}

@Preview(
    showBackground = true,
    name = "Dark · 360dp",
    uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES
)
@Composable
private fun MemoryGameDarkPreview() {
    EnglishOpenJobTheme {
        val run = remember { previewGameRun() }
        MemoryGame(
            run = run,
            answerIds = run.answers.map { it.id }.toSet(),
            onSolve = { _, _ -> },
            onSpendCoins = { _, _ -> }
        )
    }
}

@Preview(showBackground = true, name = "Light · Spanish → English", widthDp = 390)
@Composable
private fun SearchGamePreview() {
    EnglishOpenJobTheme {
        val run = remember { previewGameRun() }
        SearchGame(
            run = run,
            answerIds = run.answers.map { it.id }.toSet(),
            onSolve = { _, _ -> }
        )
    }
}

@Preview(showBackground = true, name = "Light · 390dp")
@Composable
private fun PhraseGamePreview() {
    EnglishOpenJobTheme {
        val run = remember { previewPhraseRun() }
        PhraseGame(run = run, onSolve = { _, _ -> })
    }
}

/**
 * Three single-answer vocabulary questions. The queue lists them in order, and index 0 at the
 * QUESTION stage starts the run on the first one.
 */
private fun previewGameRun() = GameRun(
    id = "preview_run_1",
    worldId = "preview_world",
    level = 1,
    daily = false,
    startedAt = "2026-11-13T00:00:00Z",
    questions = listOf(
        GameQuestion("q1", "vocabulary", "Hola / Saludo", "HELLO", listOf("HELLO"), "Saludo común en inglés.", ""),
        GameQuestion("q2", "vocabulary", "Gracias", "THANKS", listOf("THANKS"), "Agradecimiento común.", ""),
        GameQuestion("q3", "vocabulary", "Por favor", "PLEASE", listOf("PLEASE"), "Cortesía.", "")
    ),
    queue = listOf("q1", "q2", "q3"),
    index = 0,
    stage = GameStage.QUESTION,
    energy = 3,
    mode = "puzzle"
)

/**
 * One phrase question whose options are the answer's words in their correct order.
 */
private fun previewPhraseRun() = GameRun(
    id = "phrase_run_1",
    worldId = "preview_world",
    level = 1,
    daily = false,
    startedAt = "2026-11-13T00:00:00Z",
    questions = listOf(
        GameQuestion(
            id = "pq1",
            type = "phrase",
            prompt = "Me gustaría postularme para este puesto de trabajo.",
            answer = "I would like to apply for this job position",
            options = listOf("I", "would", "like", "to", "apply", "for", "this", "job", "position"),
            explanation = "Frase formal de postulación.",
            audio = ""
        )
    ),
    queue = listOf("pq1"),
    index = 0,
    stage = GameStage.QUESTION,
    energy = 3,
    mode = "puzzle"
)
