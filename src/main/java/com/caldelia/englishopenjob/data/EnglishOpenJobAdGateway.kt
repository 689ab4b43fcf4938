/*
 * Fetches the ad monetization context for the current user, picks the rewarded-coin and
 * catalog-banner placements out of it, and publishes their settings as state flows. Every backend
 * call goes through one session wrapper. A signed-in account calls with no token, while a guest
 * registers for a token and gets one retry with a renewed token after an unauthorized failure.
 * monetization refreshes or clears the published rules, and coinBalance reads the same context to
 * total learning coins. snapshot and current let callers tell whether the session changed between
 * calls.
 */
package com.caldelia.englishopenjob.data

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import com.caldelia.sdk.ads.AdMonetizationGateway
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class EnglishOpenJobAdGateway(
    private val account: HttpAccountRepository,
    private val guest: GuestRegistration
) : AdMonetizationGateway {
    /**
     * Null means there is no usable rewarded placement, and a units value of 0 or less is also
     * published as null.
     */
    private val reward = MutableStateFlow<Long?>(null)
    val coinReward: StateFlow<Long?> = reward.asStateFlow()
    private val dailyLimit = MutableStateFlow<Int?>(null)
    val coinDailyLimit: StateFlow<Int?> = dailyLimit.asStateFlow()
    private val bannerPlacement = MutableStateFlow<String?>(null)
    val bannerUnit: StateFlow<String?> = bannerPlacement.asStateFlow()
    var rewardIntervalSeconds = 0
        private set

    override suspend fun monetization(): JsonObject {
        val value = try {
            context()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any other failure clears every rule, so stale placements are not kept after a failed
            // refresh.
            clearRules()
            throw error
        }
        val placements = value.getAsJsonArray("placements")
            ?.map(JsonElement::getAsJsonObject)
            .orEmpty()
        // All four fields must match, and the first match wins. For example, a REWARDED entry
        // whose benefitCode is not LEARNING_COINS is skipped.
        val rewarded = placements.firstOrNull {
            it.get("placement")?.asString == "rewarded_optional" &&
                it.get("format")?.asString == "REWARDED" &&
                it.get("benefitCode")?.asString == "LEARNING_COINS" &&
                it.get("benefitType")?.asString == "CONSUMABLE"
        }
        // A negative interval such as -5 becomes 0, and a missing interval also gives 0.
        rewardIntervalSeconds = rewarded?.get("intervalSeconds")?.asInt?.coerceAtLeast(0) ?: 0
        reward.value = rewarded?.get("units")?.asLong?.takeIf { it > 0 }
        dailyLimit.value = rewarded?.get("dailyLimit")?.asInt?.takeIf { it > 0 }
        bannerPlacement.value = placements.firstOrNull {
            it.get("placement")?.asString == "catalog_banner" && it.get("format")?.asString == "BANNER"
        }?.get("adUnit")?.asString?.takeIf { it.isNotBlank() }
        return value
    }

    fun clearRules() {
        reward.value = null
        dailyLimit.value = null
        rewardIntervalSeconds = 0
        bannerPlacement.value = null
    }

    private suspend fun context(): JsonObject = withAdvertisingSession { token -> account.monetization(token) }

    override suspend fun rewardSession(placement: String): JsonObject =
        withAdvertisingSession { token -> account.rewardSession(placement, token) }

    // Signed-in users call without a token; guests get a token and one retry with a renewed token when it is rejected.
    private suspend fun withAdvertisingSession(
        request: suspend (String?) -> JsonObject
    ): JsonObject {
        if (account.hasAccount()) return request(null)
        val guestToken = guest.register().token
        try {
            return request(guestToken)
        } catch (error: AccountFailure) {
            // Only an unauthorized failure leads to a retry, and not when an account appeared
            // meanwhile, since the account path takes no guest token.
            if (error.code != "RESOURCE_UNAUTHORIZED" || account.hasAccount()) throw error
            val renewed = guest.renewRejected(guestToken)
            // If an account appears while the token is being renewed, the original failure is
            // rethrown instead of retrying.
            if (account.hasAccount()) throw error
            return request(renewed.token)
        }
    }

    override fun snapshot(): String = if (account.hasAccount()) account.sessionMarker() else GUEST
    /**
     * A guest snapshot stays current only while no account exists, and an account snapshot is
     * checked against the account session.
     */
    override fun current(snapshot: String): Boolean = if (snapshot == GUEST) {
        !account.hasAccount()
    } else {
        account.sessionCurrent(snapshot)
    }

    suspend fun coinBalance(): AdCoinBalance {
        val value = context()
        // coinRewards takes precedence over benefits. A generation that is not a UUID, or a
        // negative total, makes the call throw.
        value.getAsJsonObject("coinRewards")?.let { rewards ->
            val generation = UUID.fromString(rewards["generation"].asString).toString()
            val total = rewards["total"].asLong
            require(total >= 0)
            return AdCoinBalance(generation, total)
        }
        return AdCoinBalance(
            null,
            value.getAsJsonArray("benefits")?.map(JsonElement::getAsJsonObject)
                ?.filter {
                    it.get("code")?.asString == "LEARNING_COINS" && it.get("type")?.asString == "CONSUMABLE"
                }
                ?.sumOf { benefit -> benefit.get("balance")?.asLong ?: benefit.get("units")?.asLong ?: 0L }
                ?: 0L
        )
    }

    private companion object {
        const val GUEST = "guest"
    }
}
