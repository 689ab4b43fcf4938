/*
 * Renders RewardedCoinButton with the action built by rememberRewardedCoinAction, wired to the
 * container's ads and to LearningViewModel.syncVerifiedAdCoins, then checks both the coins
 * credited and the label the button shows. The first test prepares ads at once and follows one
 * paid video, a repeated sync of the same balance and a refused second video. The second test
 * starts ads only after a tap, to watch the label move from loading to the reward. Both call
 * ads.initialize with the composed Activity before ads.prepare, inside a LaunchedEffect.
 */
package com.caldelia.englishopenjob.presentation.components

import android.app.Activity
import android.app.Application
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.data.idleUntil
import com.caldelia.englishopenjob.presentation.LearningViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rewarded-coin button as the app's root joins it: video, verified balance, wallet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RewardedCoinButtonTest {
    @get:Rule val backend = LocalBackend()
    @get:Rule val compose = createComposeRule()


    @Test
    fun rewardedVideoCreditsTheVerifiedCoinsOnceAndTheServerLimitIsKept() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val container = AppContainer(context)
        val learning = container.viewModelFactory.create(LearningViewModel::class.java)
        val ads = container.ads
        // Adds up the amounts passed to the reward callback, so the test can tell one credit of
        // units apart from none or two.
        var rewarded = 0
        compose.setContent {
            val activity = LocalContext.current as Activity
            LaunchedEffect(Unit) { ads.initialize(activity); ads.prepare() }
            RewardedCoinButton(rememberRewardedCoinAction(ads, activity, null, false, true, learning::syncVerifiedAdCoins, { rewarded += it }, {}, {}))
        }
        // The reward label needs a known coinReward and an available video. Waiting for learning's
        // loading to end as well keeps the coins baseline below from being read before progress
        // has loaded.
        compose.idleUntil { !learning.state.value.loading && ads.coinReward.value != null && ads.available.value }
        // The reward label embeds this same number: with a reward of 5, for example, the button
        // reads "🎬 Ver video · +5".
        val units = ads.coinReward.value!!.toInt()
        val coins = learning.state.value.progress.coins
        compose.onNodeWithText("🎬 Ver video · +$units").performClick()
        compose.idleUntil { rewarded > 0 }
        assertEquals(units, rewarded)
        // Both the callback total and the stored progress must grow by exactly units, which shows
        // the verified balance was applied once.
        assertEquals(coins + units, learning.state.value.progress.coins)
        // The same verified balance of the same generation, synced again, pays nothing.
        val balance = runBlocking { ads.coinBalance(ads.sessionMarker()) }!!
        // syncVerifiedAdCoins returns the coins it newly credits, so 0 here means the earlier
        // credit is already counted against this balance.
        assertEquals(0, runBlocking { learning.syncVerifiedAdCoins(balance) })
        // The server refuses another video for now (interval, daily limit): the button waits and pays nothing.
        compose.onNodeWithText("🎬 Ver video · +$units").performClick()
        // The waiting label is the only visible sign of the refusal; the unchanged coin total
        // below shows nothing was paid.
        compose.idleUntil { compose.onAllNodesWithText("Video en unos momentos").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(coins + units, learning.state.value.progress.coins)
    }

    @Test
    fun aVideoThatBecomesReadyAfterATapReplacesTheLoadingLabel() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val container = AppContainer(context)
        val learning = container.viewModelFactory.create(LearningViewModel::class.java)
        val ads = container.ads
        // This is Compose state, so flipping it restarts the LaunchedEffect keyed on it, and
        // initialize and prepare run only at that point.
        var adsWanted by mutableStateOf(false)
        compose.setContent {
            val activity = LocalContext.current as Activity
            LaunchedEffect(adsWanted) { if (adsWanted) { ads.initialize(activity); ads.prepare() } }
            RewardedCoinButton(rememberRewardedCoinAction(ads, activity, null, false, true, learning::syncVerifiedAdCoins, {}, {}, {}))
        }
        compose.idleUntil { !learning.state.value.loading }
        // Ads have not started yet, so the button carries the generic label, and tapping it
        // switches to the querying label instead of playing a video.
        compose.onNodeWithText("Ver video por monedas").performClick()
        compose.onNodeWithText("Consultando videos").assertExists()
        // The videos arrive after the tap.
        adsWanted = true
        // Once ads are prepared, the reward label replaces the querying label without another tap.
        compose.idleUntil { ads.coinReward.value != null && ads.available.value }
        compose.onNodeWithText("🎬 Ver video · +${ads.coinReward.value}").assertExists()
    }
}
