/*
 * Names the destinations that LearningViewModel.navigate writes into the screen field of the
 * state.
 */
package com.caldelia.englishopenjob.presentation

enum class Screen {
    HOME,
    PATH,
    LESSON,
    RESULTS,
    REVIEW,
    TALK,
    STORY,
    PROFILE,
    STATS,
    PREMIUM,
    PRIVACY,
    ACCOUNT,
    NOTIFICATIONS,
    GAME,
    PETS,
    STORE,
    TRANSLATE,
    CAMERA_TRANSLATE,
    JOBS,
    SUGGESTIONS,
    EXAMS
}
