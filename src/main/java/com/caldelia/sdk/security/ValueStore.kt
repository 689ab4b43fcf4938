package com.caldelia.sdk.security

/** Named string values; putting null removes the value. */
interface ValueStore {
    fun get(key: String): String?
    fun put(key: String, value: String?)
}
