/*
 * Holds one account's push notification state for a screen as a read-only StateFlow and hands the
 * actual work to PushClient. refresh reloads the enabled and system-allowed flags for the given
 * user, and binds in the background when both are on. enable and disable go through run, which
 * marks the state busy and then applies the outcome only if the same user still owns the state.
 */
package com.caldelia.englishopenjob.notifications.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldelia.englishopenjob.notifications.data.PushClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PushViewModel(private val client: PushClient) : ViewModel() {
    /**
     * Last user passed to refresh; while it is null, permissionDenied skips the reload and only
     * sets its message.
     */
    private var owner: String? = null
    private val mutable = MutableStateFlow(PushUiState())
    val state: StateFlow<PushUiState> = mutable.asStateFlow()

    val configured: Boolean get() = client.hasConfiguration
    val permissionGranted: Boolean get() = client.permission()

    fun refresh(user: String) {
        // Starting from a fresh state keeps another account's flags and message from leaking to
        // this user.
        if (owner != user) mutable.value = PushUiState()
        owner = user
        mutable.value = mutable.value.copy(enabled = client.enabled(user), systemAllowed = client.systemNotificationsEnabled())
        if (mutable.value.enabled && mutable.value.systemAllowed) {
            viewModelScope.launch { client.ensureBound(user) }
        }
    }

    fun permissionDenied() {
        owner?.let(::refresh)
        mutable.value = mutable.value.copy(message = "No diste permiso. Puedes activarlo desde los ajustes de la aplicación.")
    }

    fun bind(user: String?): Job = viewModelScope.launch {
        // A failure replaces the whole state with a fresh PushUiState that carries only the error
        // message.
        runCatching { client.bind(user) }.onFailure { failure -> mutable.value = PushUiState(message = failure.message) }
    }

    fun enable(user: String) = run(user) { client.enable(user); "Notificaciones activadas para esta cuenta y dispositivo." }
    fun disable(user: String) = run(user) { client.disable(user); "Notificaciones desactivadas en este dispositivo." }

    private fun run(user: String, action: suspend () -> String) {
        // A second tap while an action runs is ignored rather than queued.
        if (mutable.value.busy) return
        refresh(user)
        mutable.value = mutable.value.copy(busy = true, message = null)
        viewModelScope.launch {
            // Results are dropped when the account changed while the action ran.
            try {
                val message = action()
                // Refreshing after success reloads the flags the action just changed.
                if (owner == user) { mutable.value = mutable.value.copy(busy = false, message = message); refresh(user) }
            } catch (cancellation: CancellationException) {
                // Rethrowing lets coroutine cancellation end the job instead of surfacing as an
                // error message.
                throw cancellation
            } catch (failure: Exception) {
                if (owner == user) mutable.value = mutable.value.copy(busy = false, message = failure.message ?: "No se pudo configurar las notificaciones.")
            }
        }
    }
}
