/*
 * Exam item holding its skill, level, options and explanation, with an optional passage and a
 * read-only answer index.
 */
package com.caldelia.englishopenjob.domain.usecase

data class ExamQuestion(
    val skill: ExamSkill,
    val difficulty: ExamDifficulty,
    val prompt: String,
    val options: List<String>,
    val explanation: String,
    val passage: String? = null,
){
    var correctOption: Int = 0
        private set
}
