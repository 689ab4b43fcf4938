/*
 * Starts a subscription purchase or a rewarded ad in coroutines on the supplied scope, so neither
 * call waits for the work to finish. Problems are reported to the user through the store's notify
 * instead of being returned.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.repository.AdvertisingProvider
import com.caldelia.englishopenjob.domain.repository.SubscriptionProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MonetizationCoordinator(
    private val store: LearningStore,
    private val subscriptions: SubscriptionProvider,
    private val advertising: AdvertisingProvider,
    private val scope: CoroutineScope
) {
    fun premium() {
        scope.launch {
            try {
                subscriptions.purchase()
            } catch (error: Exception) {
                store.notify(error.message ?: "No disponible.")
            }
        }
    }

    fun ads() {
        scope.launch {
            val shown = advertising.showRewarded()
            // A false result is treated as no ad being available and becomes a user message rather
            // than an error.
            if (!shown) store.notify("Todavía no hay anuncios conectados.")
        }
    }
}
