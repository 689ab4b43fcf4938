/*
 * Maps each element of the placements JSON array to an AdRule. A missing array yields an empty
 * list.
 */
package com.caldelia.sdk.ads

import com.google.gson.JsonObject

internal fun parseAdRules(json: JsonObject) = json.getAsJsonArray("placements")?.map {
    with(it.asJsonObject) { AdRule(get("placement").asString, get("format").asString, get("adUnit").asString, get("intervalSeconds").asInt) }
}.orEmpty()
