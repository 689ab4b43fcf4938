/*
 * Resolves a profile's companion through LearningPets.byId and turns XP plus bond into a level, a
 * next XP threshold and a stage.
 */
@file:JvmName("LearningPetsKt")

package com.caldelia.englishopenjob.domain.model

fun selectedPet(profile: Profile): LearningPet = LearningPets.byId(profile.companion)

fun calculatePetEvolution(pet: LearningPet, totalXp: Int, bond: Int): PetEvolutionInfo {
    // Integer division: 120 XP and bond 7 give 2 + 1 + 2 = level 5, nextLevelXp 150.
    val level = totalXp / 50 + 1 + (bond / 3)
    val stageLevel = PetStageLevel.forLevel(level)
    // nextLevelXp ignores bond: 120 XP gives 150, whatever the bond.
    return PetEvolutionInfo(
        pet = pet,
        xp = totalXp,
        bond = bond,
        currentLevel = level,
        nextLevelXp = (totalXp / 50 + 1) * 50,
        currentStage = stageLevel
    )
}
