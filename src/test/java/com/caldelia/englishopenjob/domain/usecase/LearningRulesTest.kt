/*
 * Exercises the lesson rules over a one-lesson, two-exercise catalog and a clock fixed at one
 * instant, so every due time and day key is predictable. The tests cover answer matching and
 * normalization, recording an answer into a session only once, completion rewards and their
 * idempotence, and the spaced-review schedule with its error and due queues. rules is shared by
 * all tests, and LearningRules is built again only when a catalog language is needed.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.model.Answer
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.Exercise
import com.caldelia.englishopenjob.domain.model.LearningLanguage
import com.caldelia.englishopenjob.domain.model.Lesson
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.model.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

class LearningRulesTest {
    private val now = Instant.parse("2026-03-10T12:00:00Z")
    /**
     * The fixed clock makes due times exact offsets from now, which the tests check in seconds.
     */
    private val clock = Clock.fixed(now, ZoneOffset.UTC)
    private val exercises = listOf(
        Exercise("e1", "translate", "I'm ready to work", "Estoy listo para trabajar", "", emptyList(), "intro"),
        Exercise("e2", "translate", "I can't start today", "No puedo empezar hoy", "", emptyList(), "intro"),
    )
    /**
     * Only the language argument varies. A null language is the default catalog, whose
     * normalization ignores accents.
     */
    private fun catalog(language: LearningLanguage? = null) = Catalog(
        emptyList(), emptyList(), emptyList(),
        listOf(Lesson("l1", 0, "Hola", "", "base", null, "", 5, exercises)),
        emptyList(), emptyList(), emptyMap(), language,
    )
    private val rules = LearningRules(catalog(), clock)

    /**
     * Answers a fresh session for e1 and reads whether its feedback was correct; the !! fails the
     * test if answer leaves no feedback.
     */
    private fun answered(response: String) =
        rules.answer(Session("s", "l1", "lesson", listOf("e1"), startedAt = now.toString()), response).feedback!!.correct

    @Test
    fun answersMatchThroughContractionsAccentsAndPunctuation() {
        assertTrue(answered("I am ready to work"))
        assertTrue(answered("I’m réady to wórk!"))
        assertFalse(answered("I am ready to walk"))
        // Normalization lowercases, expands the contraction, collapses the double space and drops
        // the final period.
        assertEquals("i cannot start today", rules.normalize("I can't  start today."))
        // Other languages keep their accents.
        val french = LearningRules(catalog(LearningLanguage("fr", "Francés", "Français", "fr-FR", "beta")), clock)
        assertNotEquals(french.normalize("café"), french.normalize("cafe"))
        // For French, a precomposed accent and a base letter plus combining mark normalize the
        // same, yet both differ from the bare letter.
        assertEquals(french.normalize("cafe\u0301"), french.normalize("café"))
    }

    @Test
    fun answerIsRecordedOnceAndBlankIsRefused() {
        val session = rules.answer(Session("s", "l1", "lesson", listOf("e1"), startedAt = now.toString()), "I am ready to work")
        // Once feedback exists, a second answer returns the very same session object and adds
        // nothing.
        assertSame(session, rules.answer(session, "something else"))
        assertEquals(1, session.answers.size)
        // Clearing the feedback reopens the exercise, but a blank response is rejected by
        // throwing.
        assertTrue(runCatching { rules.answer(session.copy(feedback = null), " ") }.isFailure)
    }

    @Test
    fun completionRewardsOnceAndSchedulesCards() {
        val at = now.toString()
        val session = Session("s1", "l1", "lesson", listOf("e1", "e2"), answers = listOf(Answer("e1", true, "a", at), Answer("e2", false, "b", at)), startedAt = "2026-03-10T11:55:00Z")
        // Completing with only one of the two answers throws, since every exercise must be
        // answered first.
        assertTrue(runCatching { rules.complete(Progress(), session.copy(answers = session.answers.take(1))) }.isFailure)
        val done = rules.complete(Progress(activeSession = session), session)
        assertEquals(null, done.progress.activeSession)
        // 1 correct * 3 + 25 for the first completion; 5 coins for the day's first session, no perfect bonus.
        assertEquals(28, done.xp)
        assertEquals(5, done.coins)
        assertEquals(5, done.progress.coins)
        assertEquals(28, done.progress.xp)
        assertEquals(1, done.progress.completed.getValue("l1").best)
        // Studied seconds come from startedAt, five minutes before the fixed clock, giving 300.
        assertEquals(300L, done.progress.days.getValue("2026-03-10").seconds)
        assertEquals(1, done.progress.cards.getValue("e1").streak)
        assertEquals(1, done.progress.cards.getValue("e2").mistakes)
        val again = rules.complete(done.progress, session)
        // Completing the same session id again returns the stored progress unchanged and grants no
        // XP.
        assertSame(done.progress, again.progress)
        assertEquals(0, again.xp)
        // A second, perfect run of the same lesson: no first-completion XP, no first-session coins.
        val second = rules.complete(done.progress, session.copy(id = "s2", answers = session.answers.map { it.copy(correct = true) }))
        // The 6 XP is two correct answers at 3 each.
        assertEquals(6, second.xp)
        assertEquals(2, second.coins)
        assertEquals(2, second.progress.completed.getValue("l1").best)
    }

    @Test
    fun reviewIntervalsGrowWithTheStreakAndAMissComesBackSoon() {
        // A first correct review of an unseen card gives streak 1 and a one-day interval, due
        // exactly 86,400 seconds after the clock.
        var card = rules.schedule(null, true)
        assertEquals(listOf(1, 1), listOf(card.streak, card.interval))
        assertEquals(now.plusSeconds(86_400).toString(), card.dueAt)
        val intervals = (2..6).map { card = rules.schedule(card, true); card.interval }
        // Each further correct review lengthens the interval through 1, 3, 7, 14 and 30 days, and
        // it then stays capped at 30.
        assertEquals(listOf(3, 7, 14, 30, 30), intervals)
        val missed = rules.schedule(card, false)
        assertEquals(0, missed.streak)
        assertEquals(1, missed.mistakes)
        assertFalse(missed.lastCorrect)
        // A miss resets the streak, counts a mistake and brings the card back after 600 seconds,
        // which is ten minutes.
        assertEquals(now.plusSeconds(600).toString(), missed.dueAt)
        val progress = Progress(cards = mapOf("e1" to missed, "e2" to card))
        // Only the card last answered wrong counts as an error. Neither card is due yet at the
        // fixed clock.
        assertEquals(listOf("e1"), rules.errors(progress).map { it.id })
        assertEquals(emptyList<String>(), rules.due(progress).map { it.id })
    }
}
