/*
 * Immutable notifications screen state; defaults give an idle, empty state with no user, items or
 * error.
 */
package com.caldelia.englishopenjob.notifications.presentation

import com.caldelia.englishopenjob.notifications.domain.model.AppNotification

data class NotificationsUiState(
    val userId: String? = null,
    val loading: Boolean = false,
    val items: List<AppNotification> = emptyList(),
    val unreadCount: Long = 0L,
    val latestId: Long = 0L,
    val error: String? = null
)
