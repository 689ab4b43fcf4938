/*
 * Decides whether a received push message may be shown, by matching it against the current user,
 * session and app.
 */
package com.caldelia.englishopenjob.notifications.data

object PushPolicy {
    /**
     * Blank or null owner or session rejects the message, as does a missing route, since null is
     * not in the allowed list.
     */
    fun accepts(app: String, owner: String?, session: String?, actualUser: String, actualSession: String, data: Map<String, String>): Boolean =
        !owner.isNullOrBlank() &&
                !session.isNullOrBlank() &&
                owner == actualUser &&
                session == actualSession &&
                app == data["appId"] &&
                owner == data["userId"] &&
                session == data["sessionId"] &&
                !data["title"].isNullOrBlank() &&
                !data["body"].isNullOrBlank() &&
                data["route"] in listOf("home", "account", "path")
}
