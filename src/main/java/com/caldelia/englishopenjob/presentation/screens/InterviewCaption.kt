/*
 * Pairs an English caption with its Spanish text as one immutable value.
 */
package com.caldelia.englishopenjob.presentation.screens

internal data class InterviewCaption(val english: String, val spanish: String)
