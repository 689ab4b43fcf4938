/*
 * Chooses pull, push or conflict from the local sync state and the remote metadata, after first
 * checking whether the remote already holds the in-flight push.
 */
package com.caldelia.englishopenjob.domain.usecase

object ProgressSyncRules {
    fun decide(
        revision: Long?,
        dirty: Boolean,
        generation: Long,
        inFlightId: String?,
        inFlightGeneration: Long,
        remoteRevision: Long,
        remoteMutationId: String?,
        empty: Boolean
    ): ProgressSyncDecision {
        val acknowledged = inFlightId != null && remoteMutationId == inFlightId
        // Once the remote side has the in-flight push, adopt its revision and stay dirty only for newer local changes.
        val resolvedRevision = if (acknowledged) remoteRevision else revision
        val resolvedDirty = if (acknowledged) generation != inFlightGeneration else dirty
        val action = when {
            resolvedDirty.not() -> ProgressSyncAction.PULL
            // Because && binds tighter than ||, PUSH needs either no revision while empty is true,
            // or a revision equal to the remote one; e.g. unacknowledged, dirty, revision 3
            // against remote 4 gives CONFLICT.
            resolvedRevision == null && empty || resolvedRevision == remoteRevision -> {
                ProgressSyncAction.PUSH
            }
            else -> ProgressSyncAction.CONFLICT
        }
        return ProgressSyncDecision(
            action = action,
            revision = resolvedRevision,
            dirty = resolvedDirty,
            acknowledged = acknowledged
        )
    }
}
