/*
 * Extension that emits exactly one Unit into a Unit-typed flow collector, such as
 * RegisterGuestCollector.
 */
package com.caldelia.englishopenjob.presentation

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Unit>.emitUnit() {
    emit(Unit)
}
