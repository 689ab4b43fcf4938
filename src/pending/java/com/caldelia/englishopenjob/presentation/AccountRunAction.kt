/*
 * Runs a suspend action for AccountViewModel and turns its outcome into UI state. Cancellation
 * passes through, an AccountFailure becomes the shown error, and any other exception is reported
 * and replaced by a generic error. The finally block clears loading only while version still
 * equals model.actionVersion.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.domain.model.AccountFailure
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

private class AccountRunAction(
    private val action: suspend () -> Unit,
    private val model: AccountViewModel,
    private val version: Long
) {
    suspend operator fun invoke() {
        try {
            action()
        } catch (cancel: CancellationException) {
            // Rethrown before the Exception branch below can catch it, so a cancelled coroutine
            // stops instead of showing an error.
            throw cancel
        } catch (failure: AccountFailure) {
            model.mutable.update {
                if (failure.code == "UNAUTHORIZED") {
                    // An UNAUTHORIZED code builds a new state rather than copying the old one, so
                    // only the error and requiresWallet are carried over.
                    AccountUiState(error = failure, requiresWallet = false)
                } else {
                    it.copy(error = failure)
                }
            }
        } catch (error: Exception) {
            // runCatching keeps a failing report from escaping the catch block and skipping the
            // error update below.
            runCatching { model.repository.reportFailure(error) }
            model.mutable.update {
                it.copy(
                    error = AccountFailure("No se pudo completar la operación.", "UNKNOWN")
                )
            }
        } finally {
            // solo la acción más reciente apaga el indicador de carga
            if (version == model.actionVersion) {
                model.mutable.update {
                    it.copy(loading = false, loadingAction = null)
                }
            }
        }
    }

}
