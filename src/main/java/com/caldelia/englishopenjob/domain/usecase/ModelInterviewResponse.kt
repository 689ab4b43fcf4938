/*
 * One canned interview question and answer in English and Spanish, with tips, keywords and
 * optional profession.
 */
package com.caldelia.englishopenjob.domain.usecase

data class ModelInterviewResponse(
    val id: String,
    val category: String,
    val questionEn: String,
    val questionEs: String,
    val responseEn: String,
    val responseEs: String,
    val tips: List<String>,
    val keywords: List<String>,
    val profession: String? = null
)
