/*
 * Flow collector that calls AppContainer.registerGuest for every Unit emitted, so each emission
 * triggers one guest registration attempt.
 */
package com.caldelia.englishopenjob.presentation

import com.caldelia.englishopenjob.AppContainer

import kotlinx.coroutines.flow.FlowCollector

internal class RegisterGuestCollector<T>(private val container: AppContainer) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        container.registerGuest()
    }
}
