/*
 * Serves game worlds and levels either from the on-device content store or from the public HTTP
 * endpoint, both in the store's language. When local content is enabled and preferred, the store
 * is read directly and no request is made. Otherwise the server's JSON is parsed with Gson. A
 * network error falls back to the store, but only if local content is enabled.
 */
package com.caldelia.englishopenjob.data

import com.google.gson.Gson
import com.caldelia.englishopenjob.domain.game.GameLevel
import com.caldelia.englishopenjob.domain.game.GameRepository
import com.caldelia.englishopenjob.domain.game.GameWorld
import com.caldelia.englishopenjob.domain.model.AccountFailure

internal class HttpGameRepository(
    private val api: HttpAccountRepository,
    private val gson: Gson,
    private val content: DeviceContentStore,
) : GameRepository {

    override suspend fun worlds(): List<GameWorld> {
        if (content.enabled() && content.preferLocal()) return content.worlds()
        return try {
            gson.fromJson(api.getPublicBusiness("/public/game/worlds?language=${content.language}"), Array<GameWorld>::class.java).toList()
        } catch (failure: AccountFailure) {
            // Any failure code other than NETWORK_ERROR is rethrown, and so is any failure while
            // local content is disabled, so the caller still sees it.
            if (failure.code != "NETWORK_ERROR" || !content.enabled()) throw failure
            content.worlds()
        }
    }

    override suspend fun level(world: String, number: Int): GameLevel {
        // The world name is placed in the URL path, so it is limited to 1–80 letters, digits,
        // underscores or hyphens. A failed check throws IllegalArgumentException before any
        // lookup.
        require(world.matches(Regex("[a-zA-Z0-9_-]{1,80}")) && number > 0)
        if (content.enabled() && content.preferLocal()) return content.level(world, number)
        return try {
            gson.fromJson(
                api.getPublicBusiness("/public/game/worlds/$world/levels/$number?language=${content.language}"),
                GameLevel::class.java,
            )
        } catch (failure: AccountFailure) {
            if (failure.code != "NETWORK_ERROR" || !content.enabled()) throw failure
            content.level(world, number)
        }
    }
}
