/*
 * Reads and updates the notification inbox through an injected request function given a path, HTTP
 * method and optional JSON body. List items are parsed one by one, and the status and mark-read
 * replies share one counter parser.
 */
package com.caldelia.englishopenjob.notifications.data

import com.caldelia.englishopenjob.notifications.domain.model.AppNotification
import com.caldelia.englishopenjob.notifications.domain.model.InboxStatus
import com.caldelia.englishopenjob.notifications.domain.model.NotificationInbox
import com.caldelia.englishopenjob.notifications.domain.repository.NotificationsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.json.JSONObject

/**
 * incoming defaults to an empty flow, so nothing arrives unless a flow is passed in.
 */
class HttpNotificationsRepository(
    private val request: suspend (String, String, JSONObject?) -> JSONObject,
    override val incoming: Flow<String> = emptyFlow()
) : NotificationsRepository {
    override suspend fun recent(): NotificationInbox {
        val json = request("/notifications", "GET", null)
        val array = json.getJSONArray("items")
        val items = (0 until array.length()).map {
            val item = array.getJSONObject(it)
            // A missing id, title, body, route or createdAt throws, while a missing read flag
            // becomes false.
            AppNotification(
                item.getLong("id"),
                item.getString("title"),
                item.getString("body"),
                item.getString("route"),
                item.getString("createdAt"),
                item.optBoolean("read")
            )
        }
        val unread = items.count { !it.read }
        // Server counters win when present; otherwise three items with one read give unreadCount
        // 2, and no items give latestId 0.
        return NotificationInbox(items, json.optLong("unreadCount", unread.toLong()), json.optLong("latestId", items.maxOfOrNull { it.id } ?: 0))
    }

    override suspend fun status(): InboxStatus = request("/notifications/status", "GET", null).parse()

    override suspend fun markRead(throughId: Long): InboxStatus {
        return request("/notifications/read", "POST", JSONObject().put("throughId", throughId)).parse()
    }

    private fun JSONObject.parse() = InboxStatus(getLong("unreadCount"), getLong("latestId"))
}
