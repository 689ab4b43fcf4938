/*
 * Contract for syncing learning progress. syncState holds the current status, updates streams
 * per-user progress changes, and resolve picks cloud or local data when there is a conflict.
 */
package com.caldelia.englishopenjob.domain.repository

import com.caldelia.englishopenjob.domain.model.Progress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface LearningSync {
    val syncState: StateFlow<LearningSyncState>
    val updates: Flow<ProgressUpdate>
    suspend fun sync()
    suspend fun resolve(useCloud: Boolean)
    suspend fun preferLocal(value: Boolean)
    suspend fun download(): Long
    /**
     * The default throws IllegalStateException, so only implementations that override it can
     * import.
     */
    suspend fun importGuest(): Progress = error("Importación no disponible.")
    suspend fun removeDownload()
    suspend fun unbind()
}
