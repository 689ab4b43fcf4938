@file:JvmName("LearningPetsKt")

package com.caldelia.englishopenjob.domain.model

fun Profile.selectedPet(): LearningPet = LearningPets.byId(companion)

fun calculatePetEvolution(pet: LearningPet, totalXp: Int, bond: Int): PetEvolutionInfo {
    // Integer division: 120 XP and bond 7 give 2 + 1 + 2 = level 5, nextLevelAt 250.
    val level = totalXp / 50 + 1 + (bond / 3)
    val stageLevel = PetStageLevel.forLevel(level)
    return PetEvolutionInfo(
        pet = pet,
        totalXp = totalXp,
        bond = bond,
        level = level,
        nextLevelAt = level * 50,
        stageLevel = stageLevel
    )
}
