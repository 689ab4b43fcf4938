/*
 * Runs backup export, backup import and progress reset as coroutines on the given scope. Failures
 * are reported to the user through the store's notify and are not rethrown. Import and reset hold
 * the store's mutex for their whole read, persist and update sequence, so they never interleave
 * with each other or with other work under that lock. Export does not take the lock.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.repository.CatalogRepository
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import com.caldelia.englishopenjob.presentation.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class BackupCoordinator(
    private val store: LearningStore,
    private val repository: ProgressRepository,
    private val catalogRepository: CatalogRepository,
    private val scope: CoroutineScope
) {
    /**
     * The callback gets the exported text only on success; any exception is swallowed and replaced
     * by a fixed message.
     */
    fun export(onReady: (String) -> Unit) {
        scope.launch {
            try {
                onReady(repository.export())
            } catch (_: Exception) {
                store.notify("No se pudo exportar.")
            }
        }
    }

    fun import(raw: String) {
        scope.launch {
            store.mutex.withLock {
                try {
                    // The backup is checked against the loaded catalog before it is persisted.
                    val progress = repository.parse(raw)
                    // With no catalog loaded, checkNotNull throws, and the catch below reports
                    // that exception, so the repository's import is never reached.
                    validateCatalogReferences(progress, checkNotNull(store.current().catalog))
                    val imported = repository.import(raw)
                    store.update {
                        it.copy(
                            progress = imported,
                            screen = Screen.HOME,
                            message = "Respaldo importado."
                        )
                    }
                } catch (e: Exception) {
                    store.notify(e.message ?: "Respaldo inválido.")
                }
            }
        }
    }

    fun reset() {
        scope.launch {
            store.mutex.withLock {
                try {
                    repository.reset()
                    // State is replaced only after the repository reset succeeds; clearing
                    // pendingSession keeps no session alive across the wipe.
                    store.update {
                        it.copy(
                            progress = Progress(language = catalogRepository.selectedLanguage()),
                            screen = Screen.HOME,
                            pendingSession = null
                        )
                    }
                } catch (e: Exception) {
                    store.notify(e.message ?: "No se pudo reiniciar.")
                }
            }
        }
    }

}
