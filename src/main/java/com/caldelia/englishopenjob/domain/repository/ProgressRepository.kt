/*
 * Contract for loading, saving, resetting and exporting progress, and for parsing or importing raw
 * text.
 */
package com.caldelia.englishopenjob.domain.repository

import com.caldelia.englishopenjob.domain.model.Progress

interface ProgressRepository {
    suspend fun load(): Progress
    suspend fun save(progress: Progress)
    suspend fun reset()
    suspend fun export(): String
    suspend fun parse(raw: String): Progress
    suspend fun `import`(raw: String): Progress
    /**
     * Snapshots default to null. Switching to an account or a guest defaults to reloading the
     * current progress, ignoring the id and language.
     */
    suspend fun snapshot(id: String, language: String): Progress? = null
    suspend fun guestSnapshot(language: String): Progress? = null
    suspend fun useAccount(id: String, language: String = "en"): Progress = load()
    suspend fun useGuest(language: String = "en"): Progress = load()
}
