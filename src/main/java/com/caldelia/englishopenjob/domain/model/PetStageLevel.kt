/*
 * Maps a level to one of four stages, each with a display name, size scale and bonus label.
 */
package com.caldelia.englishopenjob.domain.model

enum class PetStageLevel(val stageName: String, val minLevel: Int, val scale: Float, val statBonus: String, val aura: Boolean = false) {
    BABY("Cría", 1, 0.82f, "+10% Confianza"),
    JUNIOR("Juvenil", 10, 1.0f, "+25% Fluidez de respuesta"),
    ADULT("Adulto", 25, 1.18f, "+50% Fuerza de racha"),
    ULTIMATE("Forma Definitiva", 50, 1.35f, "+100% Boost XP + Aura Mágica", true);

    companion object {
        fun forLevel(level: Int): PetStageLevel {
            // Checks thresholds from highest down, so level 30 matches ADULT, and anything below
            // 10, including zero or negatives, falls to BABY.
            return when {
                level >= ULTIMATE.minLevel -> ULTIMATE
                level >= ADULT.minLevel -> ADULT
                level >= JUNIOR.minLevel -> JUNIOR
                else -> BABY
            }
        }
    }
}
