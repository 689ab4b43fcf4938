/*
 * Holds a name together with lists of roles and skills.
 */
package com.caldelia.englishopenjob.domain.usecase

data class InterviewResume(
    val name: String,
    val roles: List<String>,
    val skills: List<String>
)
