/*
 * Defines the two camera tool icon kinds, LANGUAGE and OCR, with no further data.
 */
package com.caldelia.englishopenjob.presentation.screens

internal enum class CameraToolIcon { LANGUAGE, OCR }
