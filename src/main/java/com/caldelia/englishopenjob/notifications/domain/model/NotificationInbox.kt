package com.caldelia.englishopenjob.notifications.domain.model

/**
 * Item list with an unread total and highest id, taken from the server or computed from the items.
 */
data class NotificationInbox(
    val items: List<AppNotification>,
    val unreadCount: Long,
    val latestId: Long
)
