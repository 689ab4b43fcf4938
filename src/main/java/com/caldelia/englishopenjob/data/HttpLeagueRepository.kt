/*
 * Wraps the account repository's authenticated league endpoints and parses each JSON reply into
 * league models with Gson.
 */
package com.caldelia.englishopenjob.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.LeagueHistory
import com.caldelia.englishopenjob.domain.model.LeagueLeaderboard
import com.caldelia.englishopenjob.domain.model.LeagueScope
import com.caldelia.englishopenjob.domain.model.LeagueSnapshot

class HttpLeagueRepository(private val api: HttpAccountRepository, private val gson: Gson) {

    /**
     * NOT_FOUND means the account has no league membership and yields null. Every other failure
     * propagates.
     */
    suspend fun membership(): LeagueSnapshot? = try {
        gson.fromJson(api.getBusiness("/league/me"), LeagueSnapshot::class.java)
    } catch (failure: AccountFailure) {
        if (failure.code == "NOT_FOUND") null else throw failure
    }

    suspend fun join(alias: String, accountId: String): LeagueSnapshot {
        // The PUT is sent only while the current session still matches accountId. Otherwise
        // error() throws IllegalStateException with a message shown to the user.
        if (!api.sessionCurrent(accountId)) error("La cuenta cambió. Vuelve a abrir la liga.")
        val body = api.putBusiness("/league/me", mapOf("alias" to alias))
        return gson.fromJson(body, LeagueSnapshot::class.java)
    }

    suspend fun leave() {
        api.deleteBusiness("/league/me")
    }

    suspend fun leaderboard(scope: LeagueScope): LeagueLeaderboard =
        gson.fromJson(api.getBusiness("/league/leaderboard?scope=${scope.name}"), LeagueLeaderboard::class.java)

    /**
     * The anonymous TypeToken keeps the List element type, which a plain class literal would lose
     * to erasure.
     */
    suspend fun history(): List<LeagueHistory> =
        gson.fromJson(api.getBusiness("/league/history"), object : TypeToken<List<LeagueHistory>>() {}.type)
}
