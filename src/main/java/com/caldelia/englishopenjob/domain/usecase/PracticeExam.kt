/*
 * Lists the practice exams with their display texts, unlock level and optional difficulty bands,
 * and decides from an XP total whether each one is open.
 */
package com.caldelia.englishopenjob.domain.usecase

enum class PracticeExam(
    val title: String,
    val description: String,
    val requiredLevel: Int,
    val levelBands: List<ExamDifficulty> = emptyList()
) {
    /**
     * The first three exams give no bands, so their levelBands stays empty.
     */
    PLACEMENT("Diagnóstico de inglés", "Estima tu punto de partida con situaciones cotidianas.", 2),
    WORKPLACE("Inglés para el trabajo", "Interpreta mensajes, instrucciones y conversaciones de trabajo.", 3),
    ACADEMIC("Simulacro de inglés académico", "Practica con textos, avisos y explicaciones académicas.", 4),
    PROFESSIONAL_ADVANCED(
        "Inglés profesional avanzado",
        "Interpreta informes, negociaciones y mensajes donde la intención importa tanto como las palabras.",
        5,
        listOf(ExamDifficulty.B2, ExamDifficulty.C1)
    ),
    ACADEMIC_ADVANCED(
        "Inglés académico avanzado",
        "Evalúa argumentos, supuestos y matices en textos y exposiciones complejas.",
        6,
        listOf(ExamDifficulty.C1, ExamDifficulty.C2)
    );

    /**
     * An exam opens once RewardEconomy's level for xp reaches requiredLevel; for example,
     * ACADEMIC, which needs 4, stays locked at level 3.
     */
    fun isUnlocked(xp: Int): Boolean = RewardEconomy.level(xp) >= requiredLevel
}
