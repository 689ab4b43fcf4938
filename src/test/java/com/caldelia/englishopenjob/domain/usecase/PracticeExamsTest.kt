/*
 * Checks the scoring and level estimation of the placement exam against its built-in question
 * bank. answers builds an array the size of the bank in which each listed index gets option 1, a
 * wrong choice, and every other index gets option 0, the right one.
 */
package com.caldelia.englishopenjob.domain.usecase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PracticeExamsTest {
    // Every bank item's right option is the first; the everyday bank holds four items per level, in level order.
    private val questions = PracticeExams.questions(PracticeExam.PLACEMENT)
    private fun answers(vararg wrong: Int) = IntArray(questions.size) { if (it in wrong) 1 else 0 }

    @Test
    fun scoreCountsOnlyValidAnswersWithinTheFilter() {
        // ExamScore holds correct, answered and total counts. One wrong answer out of twelve gives
        // 11 of 12, and 11/12 rounds to 92 percent.
        assertEquals(ExamScore(11, 12, 12), PracticeExams.score(questions, answers(5)))
        assertEquals(92, PracticeExams.score(questions, answers(5)).percentage)
        // Ten entries with one skip and one out-of-range 7 leave 8 valid answers out of 12, so the
        // percentage is null.
        val short = PracticeExams.score(questions, IntArray(10) { if (it == 3) PracticeExams.SKIPPED else if (it == 4) 7 else 0 })
        assertEquals(ExamScore(8, 8, 12), short)
        assertNull(short.percentage)
        assertEquals(ExamScore(3, 4, 4), PracticeExams.score(questions, answers(2), difficulty = ExamDifficulty.FOUNDATION))
        assertEquals(ExamScore(1, 2, 2), PracticeExams.score(questions, answers(3), skill = ExamSkill.LANGUAGE, difficulty = ExamDifficulty.FOUNDATION))
    }

    @Test
    fun estimateClimbsLevelsAtThreeQuartersAndStopsAtTheFirstFailure() {
        // Level one covers indexes 0 to 3, so one miss there keeps 3 of 4, enough to climb. Two
        // misses in a level stop the estimate below that level.
        assertEquals("Intermedio alto", PracticeExams.estimate(questions, answers(0)))
        assertEquals("Inicial", PracticeExams.estimate(questions, answers(0, 1)))
        assertEquals("Básico", PracticeExams.estimate(questions, answers(4, 5)))
        assertEquals("Intermedio", PracticeExams.estimate(questions, answers(8, 9)))
        // A single skipped item yields no estimate at all.
        assertNull(PracticeExams.estimate(questions, answers().also { it[11] = PracticeExams.SKIPPED }))
    }
}
