package com.caldelia.englishopenjob.notifications.domain.repository

import com.caldelia.englishopenjob.notifications.domain.model.InboxStatus
import com.caldelia.englishopenjob.notifications.domain.model.NotificationInbox
import kotlinx.coroutines.flow.Flow

/**
 * The signed-in account's inbox. incoming emits whenever a new notification arrives on the device.
 */
interface NotificationsRepository {
    val incoming: Flow<String>
    suspend fun recent(): NotificationInbox
    suspend fun status(): InboxStatus
    suspend fun markRead(throughId: Long): InboxStatus
}
