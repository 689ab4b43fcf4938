/*
 * Table-checks ProgressSyncRules.decide, which chooses pull, push or conflict from the local
 * revision and dirty flag, the local and in-flight generations, the in-flight mutation id, and the
 * remote revision and mutation id. decide starts from a dirty local copy at revision 3 that
 * matches remote revision 3, so each assertion names only the inputs it changes.
 */
package com.caldelia.englishopenjob.domain.usecase

import org.junit.Assert.assertEquals
import org.junit.Test

class ProgressSyncRulesTest {
    private fun decide(
        revision: Long? = 3, dirty: Boolean = true, generation: Long = 1, inFlightId: String? = null,
        inFlightGeneration: Long = 0, remoteRevision: Long = 3, remoteMutationId: String? = null, empty: Boolean = false,
    ) = ProgressSyncRules.decide(revision, dirty, generation, inFlightId, inFlightGeneration, remoteRevision, remoteMutationId, empty)

    @Test
    fun cleanPullsMatchingRevisionPushesAndOtherwiseConflicts() {
        assertEquals(ProgressSyncAction.PULL, decide(dirty = false, remoteRevision = 9).action)
        assertEquals(ProgressSyncAction.PUSH, decide().action)
        assertEquals(ProgressSyncAction.CONFLICT, decide(remoteRevision = 4).action)
        assertEquals(ProgressSyncAction.PUSH, decide(revision = null, remoteRevision = 0, empty = true).action)
        assertEquals(ProgressSyncAction.CONFLICT, decide(revision = null, remoteRevision = 0).action)
        // Null ids on both sides are not an acknowledgement.
        assertEquals(false, decide(remoteMutationId = null).acknowledged)
    }

    @Test
    fun anAcknowledgedPushAdoptsTheRemoteRevision() {
        val settled = decide(revision = 3, generation = 5, inFlightId = "m1", inFlightGeneration = 5, remoteRevision = 4, remoteMutationId = "m1")
        // The decision holds the action, the revision to adopt, whether local changes stay dirty
        // and whether the push was acknowledged. Matching mutation ids with equal generations
        // settle into a clean pull at revision 4.
        assertEquals(ProgressSyncDecision(ProgressSyncAction.PULL, 4, false, true), settled)
        // Local changes made during the push stay dirty and push on top of the new revision.
        val newer = decide(revision = 3, generation = 6, inFlightId = "m1", inFlightGeneration = 5, remoteRevision = 4, remoteMutationId = "m1")
        assertEquals(ProgressSyncDecision(ProgressSyncAction.PUSH, 4, true, true), newer)
        assertEquals(ProgressSyncAction.CONFLICT, decide(inFlightId = "m1", remoteRevision = 4, remoteMutationId = "m2").action)
    }
}
