/*
 * Immutable profile of a pet companion: its identity, personality and the lines it shows as
 * feedback.
 */
package com.caldelia.englishopenjob.domain.model

/**
 * Only id, name, species, personality, tip and afterCorrect must be given; the other lines default
 * to fixed Spanish messages, and afterLevelUp defaults to two.
 */
data class LearningPet(
    val id: String,
    val name: String,
    val species: String,
    val personality: String,
    val tip: String,
    val afterCorrect: String,
    val afterStrongCorrect: String = "¡Tú puedes! Cada práctica te acerca más a tu meta.",
    val correctLine: String = "¡Excelente respuesta! Así se habla en una entrevista.",
    val wrongLine: String = "No te preocupes, respira hondo y vamos a intentarlo otra vez.",
    val afterLevelUp: List<String> = listOf(
        "¡Esa constancia vale oro!",
        "¡Vas con todo hoy!"
    ),
    val funFact: String = "High five! Así se dice «¡choca esos cinco!»"
)
