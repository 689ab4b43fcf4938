/*
 * Shows an ad banner sized to the width it is given, framed and visible only after the ad has
 * loaded. CatalogAdBanner measures the width, gets an AdView from ads.banner, records load success
 * or failure in Compose state, pauses and resumes the view with the lifecycle, and destroys it
 * when any effect key changes or it leaves composition. A failed load is retried at most twice,
 * and each retry raises retryAttempt, which resets the keyed state and builds a fresh view.
 * AdBannerFrame draws the frame for both the live banner and the previews.
 */
package com.caldelia.englishopenjob.presentation.components

import android.app.Activity
import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import kotlinx.coroutines.delay

@Composable
internal fun CatalogAdBanner(
    ads: EnglishOpenJobAds,
    activity: Activity,
    placementKey: String,
) {
    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // The dp width is truncated, so 360.7dp becomes 360.
        val adWidthDp = maxWidth.value.toInt()
        // Nothing is composed and no ad is requested at zero or negative width.
        if (adWidthDp <= 0) return@BoxWithConstraints

        val lifecycleOwner = LocalLifecycleOwner.current
        val lifecycle = lifecycleOwner.lifecycle
        val lifecycleState by lifecycle.currentStateFlow.collectAsState()
        // The retry count starts again at 0 when the placement or width changes.
        var retryAttempt by remember(placementKey, adWidthDp) { mutableStateOf(0) }
        // Keying on retryAttempt starts each attempt as not failed, so no further retry is
        // scheduled until the new view fails too.
        var loadFailed by remember(placementKey, adWidthDp, retryAttempt) { mutableStateOf(false) }
        // banner and loaded share the DisposableEffect's keys, so each new attempt starts with no
        // view and stays hidden until it loads.
        var banner by remember(ads, activity, lifecycle, placementKey, adWidthDp, retryAttempt) {
            mutableStateOf<AdView?>(null)
        }
        var loaded by remember(ads, activity, lifecycle, placementKey, adWidthDp, retryAttempt) {
            mutableStateOf(false)
        }

        // Retry a failed load after a delay, only while the screen is resumed.
        LaunchedEffect(loadFailed, lifecycleState, placementKey, adWidthDp, retryAttempt) {
            // Because lifecycleState is a key, leaving RESUMED during the wait relaunches the
            // effect and cancels the delay, and the full wait starts over on resume.
            if (loadFailed && retryAttempt < MaxBannerRetryAttempts && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
                // The first retry waits 30s and the second 60s; once retryAttempt reaches 2, no
                // more retries run, so there are at most three loads.
                delay(if (retryAttempt == 0) 30_000L else 60_000L)
                retryAttempt += 1
            }
        }

        DisposableEffect(ads, activity, lifecycle, placementKey, adWidthDp, retryAttempt) {
            // Turns false on dispose, so late callbacks from a replaced view cannot write state
            // that now belongs to the next attempt.
            var active = true
            val view = ads.banner(
                activity,
                adWidthDp,
                object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        // A failure after a successful load neither hides the shown banner nor
                        // starts a retry.
                        if (active && !loaded) loadFailed = true
                        Log.w(
                            "AcmeAds",
                            "AdMob no cargó el banner. Código: ${error.code}. ${error.message}",
                        )
                    }

                    override fun onAdLoaded() {
                        if (active) {
                            loaded = true
                            loadFailed = false
                        }
                    }
                },
            )
            // Putting the view in state triggers the recomposition that can show it.
            banner = view
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> view?.resume()
                    Lifecycle.Event.ON_PAUSE -> view?.pause()
                    else -> Unit
                }
            }
            lifecycle.addObserver(observer)
            // A view created while not resumed is paused at once, and the observer resumes it on
            // ON_RESUME.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                view?.pause()
            }
            // active is cleared before destroy so that no callback can change state during
            // teardown.
            onDispose {
                active = false
                lifecycle.removeObserver(observer)
                view?.destroy()
                banner = null
                loaded = false
            }
        }

        val currentAdView = banner
        // A missing or non-positive ad height keeps the banner hidden.
        val bannerHeightDp = currentAdView?.adSize?.height?.takeIf { it > 0 }

        if (loaded && currentAdView != null && bannerHeightDp != null) {
            AdBannerFrame {
                // AndroidView runs its factory only once per instance, so keying on the view gives
                // each new AdView its own host.
                key(currentAdView) {
                    AndroidView(
                        factory = { currentAdView },
                        modifier = Modifier.size(width = adWidthDp.dp, height = bannerHeightDp.dp),
                    )
                }
            }
        }
    }
}

/**
 * Limits the number of retries, not the number of loads.
 */
private const val MaxBannerRetryAttempts = 2

@Composable
private fun AdBannerFrame(
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        border = BorderStroke(
            width = 1.dp,
            color = MaterialTheme.colorScheme.outlineVariant,
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Surface(
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surfaceContainerHighest,
            ) {
            }
            // Adds an 8dp gap above the content.
            Box(modifier = Modifier.height(8.dp))
            content()
        }
    }
}

@Composable
private fun SampleAdPlaceholder() {
    // A fixed 50dp block stands in for a real ad in previews.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(MaterialTheme.colorScheme.secondaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "Anuncio de ejemplo (320x50)",
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Shows the frame with the sample placeholder and no real ad.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF8FBF9)
@Composable
private fun CatalogAdBannerPreview() {
    EnglishOpenJobTheme {
        AdBannerFrame {
            SampleAdPlaceholder()
        }
    }
}

/**
 * Same content as the preview above, with a different background color.
 */
@Preview(showBackground = true, backgroundColor = 0xFF111816)
@Composable
private fun CatalogAdBannerDarkPreview() {
    EnglishOpenJobTheme {
        AdBannerFrame {
            SampleAdPlaceholder()
        }
    }
}
