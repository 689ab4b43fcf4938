package com.caldelia.englishopenjob.notifications.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldelia.englishopenjob.notifications.domain.repository.NotificationsRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The inbox of the bound account. Every result is applied only while the account it was asked for
 * is still bound, so a late reply never shows one account's notifications to another.
 */
class NotificationsViewModel(private val repository: NotificationsRepository) : ViewModel() {
    private val mutable = MutableStateFlow(NotificationsUiState())
    val state: StateFlow<NotificationsUiState> = mutable.asStateFlow()

    init {
        // A notification that arrives on the device reloads the bound account's inbox.
        viewModelScope.launch { repository.incoming.collect { mutable.value.userId?.let(::load) } }
    }

    fun bind(user: String?) {
        if (mutable.value.userId != user) mutable.value = NotificationsUiState(userId = user)
    }

    fun unbind(user: String?) {
        if (mutable.value.userId == user) mutable.value = NotificationsUiState()
    }

    fun load(user: String) {
        if (mutable.value.userId != user) return
        mutable.value = mutable.value.copy(loading = true)
        request(user) {
            val inbox = repository.recent()
            return@request { state -> state.copy(items = inbox.items, unreadCount = inbox.unreadCount, latestId = inbox.latestId) }
        }
    }

    /** Reloads only when the server's counts moved; a failed check stays silent until the next one. */
    fun reconcile(user: String) {
        if (mutable.value.userId != user) return
        viewModelScope.launch {
            val status = try {
                repository.status()
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (_: Exception) {
                return@launch
            }
            val current = mutable.value
            if (current.userId == user && (status.latestId != current.latestId || status.unreadCount != current.unreadCount)) load(user)
        }
    }

    /** Marks every notification up to throughId as read. */
    fun markRead(user: String, throughId: Long) {
        if (mutable.value.userId != user) return
        request(user) {
            val status = repository.markRead(throughId)
            return@request { state ->
                state.copy(items = state.items.map { if (it.id <= throughId) it.copy(read = true) else it }, unreadCount = status.unreadCount)
            }
        }
    }

    private fun request(user: String, action: suspend () -> (NotificationsUiState) -> NotificationsUiState) {
        viewModelScope.launch {
            try {
                val change = action()
                if (mutable.value.userId == user) mutable.value = change(mutable.value).copy(loading = false, error = null)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (failure: Exception) {
                if (mutable.value.userId == user) {
                    mutable.value = mutable.value.copy(loading = false, error = failure.message ?: "No pudimos cargar tus notificaciones.")
                }
            }
        }
    }
}
