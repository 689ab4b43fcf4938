/*
 * Declares an asynchronous ads contract that returns JSON objects, plus string snapshots checked
 * through current.
 */
package com.caldelia.sdk.ads

import com.google.gson.JsonObject

interface AdMonetizationGateway {
    fun snapshot(): String
    suspend fun monetization(): JsonObject
    fun current(snapshot: String): Boolean
    suspend fun rewardSession(placement: String): JsonObject
}
