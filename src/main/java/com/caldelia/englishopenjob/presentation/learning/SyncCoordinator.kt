/*
 * Runs LearningSync actions on the given scope and reports their failures through the store's
 * notify. synchronize alone shows a transferMessage overlay, set before its coroutine starts and
 * cleared when it ends.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.repository.LearningSync
import com.caldelia.englishopenjob.presentation.LearningUiState
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Coordinates sync operations, keeping the transient "transferMessage" overlay in one place. */
internal class SyncCoordinator(
    private val store: LearningStore,
    private val sync: LearningSync,
    private val scope: CoroutineScope,
) {
    fun synchronize() {
        // While a transferMessage is showing, further calls return at once, so syncs don't
        // overlap.
        if (store.current().transferMessage != null) return
        store.update { it.copy(transferMessage = "Sincronizando tu progreso…") }
        scope.launch {
            try {
                sync.sync()
            } catch (error: CancellationException) {
                // Rethrown so that cancelling the scope ends the coroutine rather than being
                // reported as a sync failure.
                throw error
            } catch (error: Exception) {
                store.notify(error.message ?: "No se pudo sincronizar el progreso.")
            } finally {
                // Cleared after success, failure or cancellation alike, so synchronize can run
                // again.
                store.update { it.copy(transferMessage = null) }
            }
        }
    }

    fun preferLocal(value: Boolean) { scope.launch { sync.preferLocal(value) } }

    fun removeOffline() {
        scope.launch {
            try { sync.removeDownload() } catch (error: Exception) {
                store.notify(error.message ?: "No se pudo quitar la descarga.")
            }
        }
    }

    fun resolveSync(useCloud: Boolean) {
        scope.launch {
            try { sync.resolve(useCloud) } catch (error: Exception) {
                store.notify(error.message ?: "No se pudo recuperar el progreso.")
            }
        }
    }
}
