/*
 * Orders practice exams so that exams unlocked at the given xp sort before locked ones.
 */
package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.usecase.PracticeExam

class PracticeExamUnlockComparator(private val xp: Int) : Comparator<PracticeExam> {
    override fun compare(left: PracticeExam, right: PracticeExam): Int {
        // Negating makes unlocked false, and false sorts before true; two exams with the same
        // unlock state compare as zero.
        return compareValues(!left.isUnlocked(xp), !right.isUnlocked(xp))
    }
}
