/*
 * Groups a pet's xp, bond, level, next-level xp and stage.
 */
package com.caldelia.englishopenjob.domain.model

data class PetEvolutionInfo(
    val pet: LearningPet,
    val xp: Int,
    val bond: Int,
    val currentLevel: Int,
    val nextLevelXp: Int,
    val currentStage: PetStageLevel
)
