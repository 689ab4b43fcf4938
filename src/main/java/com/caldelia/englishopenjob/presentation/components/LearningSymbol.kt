/*
 * Fixed set of symbol keys; declaration order sets each ordinal, so inserting or reordering
 * entries shifts any ordinal-based lookup.
 */
package com.caldelia.englishopenjob.presentation.components

/**
 * シェル UI で使うアイコンの種別。
 */
enum class LearningSymbol {
    MENU,
    HOME,
    PATH,
    GAME,
    REVIEW,
    EXAMS,
    TALK,
    STORY,
    PROFILE,
    STATS,
    PLUS,
    ACCOUNT,
    NOTIFICATIONS,
    PRIVACY,
    INFO,
    LOGOUT,
    PET,
    TRANSLATE,
    CAMERA_TRANSLATE,
    JOB,
    TARGET,
    REWARD,
}
