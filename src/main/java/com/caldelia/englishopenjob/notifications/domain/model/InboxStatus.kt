package com.caldelia.englishopenjob.notifications.domain.model

/**
 * Unread total and highest notification id, returned by the status and mark-read calls.
 */
data class InboxStatus(
    val unreadCount: Long,
    val latestId: Long
)
