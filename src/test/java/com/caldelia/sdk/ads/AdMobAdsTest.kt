/*
 * Tests AdMobAds against a gateway whose monetization answer lists a rewarded placement with
 * interval 0 and an interstitial with interval 600. Flags on the gateway switch its session check
 * and its failure. The helpers initialize with a Robolectric activity and load the placements,
 * then request a reward and drain the main looper so each (earned, message) pair reaches viewed.
 * The tests cover a session change during a reward, a failed refresh, and an interstitial asked
 * for again within its interval.
 */
package com.caldelia.sdk.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdMobAdsTest {
    /**
     * The snapshot is always "session", and current answers with sessionCurrent, so one flag
     * decides whether the session still counts as unchanged.
     */
    private class Gateway : AdMonetizationGateway {
        var failing = false
        var sessionCurrent = true
        override fun snapshot() = "session"
        override fun current(snapshot: String) = sessionCurrent
        override suspend fun monetization(): JsonObject {
            if (failing) throw IOException("offline")
            return json(
                """{"placements":[{"placement":"rewarded_optional","format":"REWARDED","adUnit":"unit-r","intervalSeconds":0},
                {"placement":"lesson_completed_interstitial","format":"INTERSTITIAL","adUnit":"unit-i","intervalSeconds":600}]}""",
            )
        }
        /**
         * Answers the same reward session for any placement.
         */
        override suspend fun rewardSession(placement: String) = json("""{"adUnit":"unit-r","customData":"reward-session-1"}""")
    }

    private val gateway = Gateway()
    private val ads = AdMobAds(gateway = gateway)
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val viewed = mutableListOf<Pair<Boolean, String?>>()

    private fun ready() {
        ads.initialize(activity)
        runBlocking { ads.refresh() }
    }

    private fun reward() {
        runBlocking { ads.rewarded(activity, "rewarded_optional") { earned, message -> viewed += earned to message } }
        // Draining the main looper delivers the callbacks the ad code posted there.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rewardIsRefusedWhenTheSessionChangedWhileLoading() {
        ready()
        // The session flag is flipped only after the placements are loaded, so the refusal comes
        // from the session check during the reward.
        gateway.sessionCurrent = false
        reward()
        assertEquals(listOf(false to "La sesión cambió"), viewed)
    }

    @Test
    fun failedRefreshClearsThePlacements() {
        ready()
        gateway.failing = true
        runBlocking { ads.refresh() }
        // The failed refresh itself does not throw. The failure shows later, when the reward
        // request for the placement throws IllegalStateException through runBlocking.
        assertThrows(IllegalStateException::class.java) { reward() }
    }

    @Test
    fun interstitialIsSkippedWithinItsInterval() {
        ready()
        var done = 0
        ads.interstitial(activity, "lesson_completed_interstitial") { done++ }
        // The first interstitial call completes nothing synchronously; its callback runs only once
        // the main looper is drained.
        assertEquals(0, done)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, done)
        ads.interstitial(activity, "lesson_completed_interstitial") { done++ }
        // A second call within the 600-second interval calls its callback at once, without the
        // looper being drained, taking done from 1 to 2.
        assertEquals(2, done)
    }

    private companion object {
        fun json(text: String) = JsonParser.parseString(text).asJsonObject
    }
}
