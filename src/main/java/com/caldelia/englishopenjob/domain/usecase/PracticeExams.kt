/*
 * Supplies a fixed question list for each PracticeExam and scores answer arrays against it, where
 * answers[i] is the option chosen for question i. score filters by optional skill and difficulty
 * and counts answered and correct questions. estimate and estimateAdvanced first require the whole
 * exam's score to be complete, then climb difficulty levels in order and stop at the first one
 * that falls short.
 */
package com.caldelia.englishopenjob.domain.usecase

object PracticeExams {
    fun questions(exam: PracticeExam): List<ExamQuestion> = when (exam) {
        PracticeExam.PLACEMENT -> everydayQuestions
        PracticeExam.WORKPLACE -> workplaceQuestions
        PracticeExam.ACADEMIC -> academicQuestions
        PracticeExam.PROFESSIONAL_ADVANCED -> professionalAdvancedQuestions
        PracticeExam.ACADEMIC_ADVANCED -> academicAdvancedQuestions
    }

    fun score(
        questions: List<ExamQuestion>,
        answers: IntArray,
        skill: ExamSkill? = null,
        difficulty: ExamDifficulty? = null
    ): ExamScore {
        val selectedIndices = questions.indices.filter { index ->
            val question = questions[index]
            (skill == null || question.skill == skill) &&
                (difficulty == null || question.difficulty == difficulty)
        }
        // A question counts as answered only if its entry is a valid option index, so SKIPPED,
        // missing entries and out-of-range values are all left out.
        val answered = selectedIndices.filter { index ->
            val question = questions[index]
            val selected = answers.getOrNull(index) ?: SKIPPED
            selected in question.options.indices
        }
        val correct = answered.count { index ->
            answers[index] == questions[index].correctOption
        }
        return ExamScore(correct, answered.size, selectedIndices.size)
    }

    fun estimate(questions: List<ExamQuestion>, answers: IntArray): String? {
        if (!score(questions, answers).complete) return null
        // Levels are passed in order; the first missing or failed level ends the climb.
        val passed = buildList {
            listOf(
                ExamDifficulty.FOUNDATION,
                ExamDifficulty.INTERMEDIATE,
                ExamDifficulty.UPPER_INTERMEDIATE
            ).forEach { difficulty ->
                val indices = questions.indices.filter { questions[it].difficulty == difficulty }
                if (indices.isEmpty()) return@buildList
                val correct = indices.count { answers[it] == questions[it].correctOption }
                // Passing needs at least 75% correct: with 8 questions, 6 correct gives 24 < 24,
                // which is false, so it passes, while 5 gives 20 < 24 and stops the climb.
                if (correct * 4 < indices.size * 3) return@buildList
                add(difficulty)
            }
        }
        return when (passed.size) {
            0 -> "Inicial"
            1 -> "Básico"
            2 -> "Intermedio"
            else -> "Intermedio alto"
        }
    }

    fun estimateAdvanced(exam: PracticeExam, answers: IntArray): ExamDifficulty? {
        val questions = questions(exam)
        if (!score(questions, answers).complete) return null
        val qualified = mutableListOf<ExamDifficulty>()
        for (difficulty in exam.levelBands) {
            val overall = score(questions, answers, difficulty = difficulty)
            // A band qualifies only with 75% overall and at least two thirds in every ExamSkill,
            // e.g. 4 of 6 passes because 12 < 12 is false; a skill with no questions at this band
            // also stops the climb.
            if (overall.total <= 0 || overall.correct * 4 < overall.total * 3) break

            val failingSkill = ExamSkill.entries.firstOrNull { skill ->
                val skillScore = score(questions, answers, skill = skill, difficulty = difficulty)
                skillScore.total <= 0 || skillScore.correct * 3 < skillScore.total * 2
            }
            if (failingSkill != null) break
            qualified += difficulty
        }
        return qualified.lastOrNull()
    }

    const val SKIPPED = -1
}
