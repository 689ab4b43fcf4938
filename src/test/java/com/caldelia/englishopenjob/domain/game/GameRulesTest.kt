/*
 * Plays GameRules through whole levels with a fixed clock and an empty catalog. start builds a
 * run, answer moves it to FEEDBACK, advance moves it to the next question or to WON or LOST, and
 * complete turns a finished run into rewards on Progress. play() feeds responses through answer
 * and advance, where an empty string stands for the question's correct answer.
 */
package com.caldelia.englishopenjob.domain.game

import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.usecase.LearningRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

class GameRulesTest {
    private val clock = Clock.fixed(Instant.parse("2026-03-10T12:00:00Z"), ZoneOffset.UTC)
    private val rules = GameRules(LearningRules(Catalog(emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyMap()), clock), clock)
    private fun question(id: String, type: String, answer: String) = GameQuestion(id, type, "Prompt $id", answer, listOf(answer, "no"), "", "")
    private val level = GameLevel("office", 1, "Oficina", "#00AA00", listOf(
        question("q1", "choice", "I'm on time"), question("q2", "choice", "meeting"), question("q3", "listen", "desk"),
    ))

    private fun play(run: GameRun, vararg responses: String) = responses.fold(run) { current, response ->
        rules.advance(rules.answer(current, response.ifEmpty { rules.question(current).answer }))
    }

    @Test
    fun startPutsOneQuestionOfEachTypeFirstAndRefusesEmptyLevels() {
        val run = rules.start(level, emptyMap())
        assertEquals(GameStage.QUESTION, run.stage)
        assertEquals("quiz", run.mode)
        assertEquals(setOf("q1", "q2", "q3"), run.queue.toSet())
        // There are three questions of two types, and the first two in the queue must be the
        // listen question and one choice question, in either order.
        assertEquals(setOf("choice", "listen"), run.queue.take(2).map { id -> level.questions.first { it.id == id }.type }.toSet())
        assertTrue(runCatching { rules.start(level.copy(questions = emptyList()), emptyMap()) }.isFailure)
    }

    @Test
    fun answersScoreCostEnergyAndRequeueMisses() {
        val run = rules.start(level, emptyMap())
        // The correct answer in upper case still scores, so matching ignores case; a right answer
        // is worth 10 points.
        val right = rules.answer(run, rules.question(run).answer.uppercase())
        assertEquals(GameStage.FEEDBACK, right.stage)
        assertEquals(10, right.score)
        assertEquals(true, right.feedback?.correct)
        assertSame(right, rules.answer(right, "again"))
        val next = rules.advance(right)
        assertNull(next.feedback)
        assertEquals(1, next.index)
        val wrong = rules.answer(next, "nope")
        assertEquals(run.energy - 1, wrong.energy)
        assertEquals(rules.question(next).id, wrong.queue.last())
        // A miss costs one energy and puts the question back at the end of the queue, so the queue
        // grows from 3 to 4.
        assertEquals(4, wrong.queue.size)
        // Two correct answers clear what remains: the third question and the requeued miss.
        val won = play(rules.advance(wrong), "", "")
        assertEquals(GameStage.WON, won.stage)
        // Four wrong answers from a fresh run end in LOST.
        val lost = play(rules.start(level, emptyMap()), "x", "x", "x", "x")
        assertEquals(GameStage.LOST, lost.stage)
    }

    @Test
    fun completingPaysTheFirstWinOfALevelOnce() {
        val won = play(rules.start(level, emptyMap()), "", "", "")
        assertTrue(runCatching { rules.complete(Progress(), rules.start(level, emptyMap())) }.isFailure)
        val first = rules.complete(Progress(), won)
        // A first win pays 50 xp and 15 coins, and the coins are added to the progress balance.
        assertEquals(50, first.xp)
        assertEquals(15, first.coins)
        assertEquals(15, first.progress.coins)
        assertTrue("office:1" in first.progress.game!!.levels)
        // Completing the same run object twice is flagged as a duplicate and returns the same
        // progress instance.
        val repeated = rules.complete(first.progress, won)
        assertTrue(repeated.duplicate)
        assertSame(first.progress, repeated.progress)
        // A new winning run on a level already won records a second run but pays no coins.
        val replay = rules.complete(first.progress, play(rules.start(level, emptyMap()), "", "", ""))
        assertEquals(0, replay.coins)
        assertEquals(15, replay.progress.coins)
        assertEquals(2, replay.progress.game!!.runs.size)
        val lost = rules.complete(Progress(), play(rules.start(level, emptyMap()), "x", "x", "x", "x"))
        assertEquals(0, lost.coins)
        assertTrue(lost.progress.game!!.levels.isEmpty())
    }
}
