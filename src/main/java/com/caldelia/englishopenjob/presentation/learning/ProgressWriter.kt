/*
 * Applies a transform to the store's current progress, saves the result through the repository and
 * then publishes it to the store. Both entry points serialize on the store's shared mutex and
 * abandon the change if the store was rebound or needs recovery. commit launches on the given
 * scope and returns immediately, while write suspends and reports success. Other failures, apart
 * from cancellation, go to store.notify.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import com.caldelia.englishopenjob.presentation.Screen
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class ProgressWriter(
    private val store: LearningStore,
    private val repository: ProgressRepository,
    private val scope: CoroutineScope
) {
    fun commit(screen: Screen? = null, transform: (Progress) -> Progress) {
        // Snapshotted at call time, so if the binding, account or language changes before the
        // coroutine gets the lock, the update is dropped.
        val binding = store.bindingVersion
        val account = store.current().accountId
        val language = store.current().catalog?.language?.code
        scope.launch {
            store.mutex.withLock {
                try {
                    if (store.current().recoveryRequired || binding != store.bindingVersion ||
                        account != store.current().accountId ||
                        language != store.current().catalog?.language?.code
                    ) return@withLock
                    val next = transform(store.current().progress)
                    // Saved before the store update, so a failed save leaves the displayed
                    // progress unchanged.
                    repository.save(next)
                    store.update { it.copy(progress = next, screen = screen ?: it.screen) }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    store.notify(error.message ?: "No se pudo guardar.")
                }
            }
        }
    }

    suspend fun write(change: (Progress) -> Progress): Boolean {
        // Captured before locking so a rebinding while waiting discards the write.
        val version = store.bindingVersion
        return store.mutex.withLock {
            // Unlike commit, this also refuses while loading and does not compare account or
            // language.
            if (version != store.bindingVersion || store.current().loading || store.current().recoveryRequired) {
                false
            } else {
                try {
                    val next = change(store.current().progress)
                    repository.save(next)
                    store.update { it.copy(progress = next) }
                    true
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    store.notify(error.message ?: "No se pudo guardar el saldo.")
                    false
                }
            }
        }
    }
}
