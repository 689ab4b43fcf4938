package com.caldelia.englishopenjob.data

import android.app.Activity
import android.app.Application
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnglishOpenJobAdsTest {
    @get:Rule val backend = LocalBackend()
    private val app = AppData()

    @Test
    fun rewardedVideoIsCreditedOnceItsServerSideVerificationArrives() {
        val ads = EnglishOpenJobAds(app.account, app.guest)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ads.initialize(activity)
        assertTrue(runBlocking { ads.prepare() })
        val units = ads.coinReward.value!!
        val marker = ads.sessionMarker()
        val before = runBlocking { ads.coinBalance(marker) }!!
        var viewed: Pair<Boolean, String?>? = null
        runBlocking { ads.rewarded(activity, "rewarded_optional") { earned, message -> viewed = earned to message } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true to null, viewed)
        val after = runBlocking { ads.waitForCoinBalance(before, marker) }!!
        assertEquals(before.total + units, after.total)
    }
}
