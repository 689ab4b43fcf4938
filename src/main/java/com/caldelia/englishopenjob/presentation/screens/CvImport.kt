/*
 * Imports a chosen PDF through InterviewResumeStore and starts a CV interview with the result. Any
 * failure is reported through the view model's notify.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.caldelia.englishopenjob.data.InterviewResumeStore
import com.caldelia.englishopenjob.presentation.LearningViewModel

import java.util.concurrent.CancellationException

/**
 * Importa el PDF elegido y arranca la entrevista con el texto extraído.
 */
internal suspend fun importCv(
    resumeStore: InterviewResumeStore,
    uri: Uri,
    vm: LearningViewModel,
    cvStatus: MutableState<String?>,
    cvBusy: MutableState<Boolean>,
) {
    try {
        val (_, cv) = resumeStore.importPdf(uri)
        cvStatus.value = null
        vm.startCvInterview(cv)
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of being shown as a read
        // error.
        throw e
    } catch (e: Exception) {
        cvStatus.value = null
        vm.notify(e.message ?: "No se pudo leer el PDF.")
    } finally {
        // Runs on success, on failure and on cancellation, so the busy flag is always cleared.
        cvBusy.value = false
    }
}
