package com.caldelia.englishopenjob.notifications.domain.model

/**
 * One inbox entry, which counts as unread unless read is set.
 */
data class AppNotification(
    val id: Long,
    val title: String,
    val body: String,
    val route: String,
    val createdAt: String,
    val read: Boolean = false
)
