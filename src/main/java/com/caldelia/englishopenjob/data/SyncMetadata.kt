/*
 * Holds a nullable revision, a dirty flag, a generation, and an in-flight id with its own
 * generation.
 */
package com.caldelia.englishopenjob.data

internal data class SyncMetadata(
    val revision: Long? = null,
    val dirty: Boolean = false,
    val generation: Long = 0L,
    val inFlightId: String? = null,
    val inFlightGeneration: Long = 0L,
)
