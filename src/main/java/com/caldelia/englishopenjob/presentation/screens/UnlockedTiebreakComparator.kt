package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.model.LearningPet
import kotlin.comparisons.compareValues

/**
 * Tiebreaker: khi cùng rank, pet đang mở khoá nổi lên trên pet bị khoá, giữ
 * nguyên thứ tự sort gốc nếu cả hai cùng trạng thái.
 */
internal class UnlockedTiebreakComparator(
    private val baseComparator: Comparator<LearningPet>,
    private val unlocked: Set<String?>
) : Comparator<LearningPet> {
    override fun compare(o1: LearningPet, o2: LearningPet): Int {
        val base = baseComparator.compare(o1, o2)
        // Any nonzero base result decides the order, and lock state only breaks ties.
        if (base != 0) return base

        val o1Locked = o1.id !in unlocked
        val o2Locked = o2.id !in unlocked
        // Since false sorts first, unlocked pets come before locked ones, and equal states return
        // 0.
        return compareValues(o1Locked, o2Locked)
    }
}
