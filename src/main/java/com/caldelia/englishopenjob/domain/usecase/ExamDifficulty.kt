/*
 * Ordered exam difficulty levels, from foundation up to C2.
 */
package com.caldelia.englishopenjob.domain.usecase

enum class ExamDifficulty{FOUNDATION,INTERMEDIATE,UPPER_INTERMEDIATE,B2,C1,C2}
