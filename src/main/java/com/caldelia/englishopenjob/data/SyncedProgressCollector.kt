/*
 * Calls repository.sync() once for each emitted Unit, so collecting a flow with it turns every
 * emission into a sync.
 */
package com.caldelia.englishopenjob.data

import kotlinx.coroutines.flow.FlowCollector

internal class SyncedProgressCollector(
    private val repository: SyncedProgressRepository,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        repository.sync()
    }
}
