package com.caldelia.englishopenjob.presentation.screens

import com.caldelia.englishopenjob.domain.model.LearningPet
import kotlin.comparisons.compareValues

/**
 * Comparator sưu tập pet đang active luôn nổi lên đầu (false sort trước true).
 */
internal class ActivePetComparator(private val activePet: LearningPet) : Comparator<LearningPet> {
    override fun compare(o1: LearningPet, o2: LearningPet): Int {
        val o1NotActive = o1.id != activePet.id
        val o2NotActive = o2.id != activePet.id
        // Booleans sort false before true, so the active pet ranks first and any two other pets
        // compare equal.
        return compareValues(o1NotActive, o2NotActive)
    }
}
