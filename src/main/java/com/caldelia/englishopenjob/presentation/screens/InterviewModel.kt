/*
 * Lists the four states of the interview model, from NOT_CHECKED to FAILED.
 */
package com.caldelia.englishopenjob.presentation.screens

internal enum class InterviewModel {
    NOT_CHECKED,
    PREPARING,
    READY,
    FAILED,
}
