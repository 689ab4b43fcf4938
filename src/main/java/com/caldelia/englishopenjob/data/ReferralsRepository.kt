package com.caldelia.englishopenjob.data

import android.content.Context

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps a pending referral code in preferences and wraps the referral endpoints.
 */
class ReferralsRepository(context: Context, private val account: HttpAccountRepository) {
    private val storage = context.getSharedPreferences("referrals", Context.MODE_PRIVATE)
    /**
     * The stored value is checked again on load, so a malformed saved string starts as null.
     */
    private val mutableCode = MutableStateFlow(normalize(storage.getString(PENDING, null)))
    val pendingCode: StateFlow<String?> = mutableCode.asStateFlow()

    /** @return false when the value is not a valid referral code. */
    fun remember(value: String): Boolean {
        // Invalid input leaves any earlier pending code untouched.
        val code = normalize(value) ?: return false
        storage.edit().putString(PENDING, code).apply()
        mutableCode.value = code
        return true
    }

    /** Forgets the pending code only if it equals [code]. */
    fun clear(code: String) {
        // Only a matching code is dropped, so a newer code remembered meanwhile survives.
        if (mutableCode.value != code) return
        storage.edit().remove(PENDING).apply()
        mutableCode.value = null
    }

    suspend fun campaigns(owner: String): List<JSONObject> {
        val rows = JSONArray(account.referralRequest("campaigns", owner))
        // The response must be a JSON array of objects, or this throws.
        return List(rows.length()) { index -> rows.getJSONObject(index) }
    }

    suspend fun enrollment(owner: String, campaignId: Long): JSONObject =
        JSONObject(
            account.referralRequest(
                "enrollments",
                owner,
                mapOf("campaignId" to campaignId),
            ),
        )

    suspend fun progress(owner: String): JSONObject =
        JSONObject(account.referralRequest("me", owner))

    suspend fun claim(owner: String, code: String): JSONObject =
        JSONObject(account.referralRequest("claims", owner, mapOf("code" to code)))

    companion object {
        /** Returns the trimmed value if it is a 32-character code, otherwise null. */
        fun normalize(value: String?): String? =
            value?.trim()?.takeIf { it.matches(Regex("[A-Za-z0-9_-]{32}")) }
    }
}

private const val PENDING = "pending"
