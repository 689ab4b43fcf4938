/*
 * Handles each Unit it is given as a collector by clearing the model's payment return, giving
 * model.paymentKey a new random UUID and resetting the UI state. The new state carries a
 * session-ended message.
 */
package com.caldelia.englishopenjob.presentation

import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class PaymentReturnCollector(
    private val model: AccountViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        model.clearPaymentReturn()
        // clave nueva y estado reiniciado con el aviso de sesión terminada
        model.paymentKey = UUID.randomUUID().toString()
        model.mutable.update {
            // A new AccountUiState is built rather than copied from the old one, so no earlier
            // field values carry over.
            AccountUiState(
                message = "Tu sesión terminó. Inicia sesión nuevamente.",
                requiresWallet = false
            )
        }
    }

}
