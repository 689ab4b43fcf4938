/*
 * Carries a progress value tagged with the user id and language it belongs to.
 */
package com.caldelia.englishopenjob.domain.repository

import com.caldelia.englishopenjob.domain.model.Progress

data class ProgressUpdate(val userId: String, val language: String, val progress: Progress)
