/*
 * Shows a timed intro screen that plays several animations at once and calls a finish callback
 * exactly once, either when a timer runs out or when the user taps anywhere. A single launched
 * effect sets `started` and then waits; flipping `started` retargets the progress bar, the door
 * animation and the two staggered text reveals together. The `finished` flag is shared by the
 * timer and the tap handler through `finishOnce`, so whichever comes first wins. A separate
 * infinite transition scales a soft halo behind the icon for as long as the screen is shown.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldelia.englishopenjob.branding.EnglishOpenJobLogo
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import kotlinx.coroutines.delay

/**
 * Top and bottom stops of the full-screen vertical background gradient.
 */
private val BackgroundTop = Color(0xFFFFFFFF)
private val BackgroundBottom = Color(0xFFF4F7FC)
/**
 * These three are internal, so they are visible to other files in the module, not only this
 * screen.
 */
internal val PrimaryColor = Color(0xFF1A45AB)
internal val DarkTextColor = Color(0xFF182B49)
internal val SubtextColor = Color(0xFF52647F)
private val FooterLabelColor = Color(0xFF8292AD)
private val ProgressTrackColor = Color(0xFFE9EFF9)

/**
 * `durationMillis` drives both the finish timer and the progress bar's tween, so the bar reaches
 * full width as the callback fires.
 */
@Composable
fun IntroScreen(
    onFinishIntro: () -> Unit,
    modifier: Modifier = Modifier,
    durationMillis: Long = 2200L,
) {
    // The effect below is keyed on Unit and never restarts, so this keeps it calling the latest
    // callback passed by the parent, not the one captured at first composition.
    val currentOnFinish by rememberUpdatedState(onFinishIntro)
    var finished by remember { mutableStateOf(false) }
    // The guard makes the callback fire only once: a tap sets `finished`, and the later timer call
    // then does nothing.
    val finishOnce = {
        if (!finished) {
            finished = true
            currentOnFinish()
        }
    }

    // This starts false so every `started`-driven animation first composes at 0 and then animates
    // to 1 once the effect flips it.
    var started by remember { mutableStateOf(false) }

    // The effect runs once per entry into composition; if the screen leaves before the delay ends,
    // the coroutine is cancelled and the timer never finishes.
    LaunchedEffect(Unit) {
        started = true
        delay(durationMillis)
        finishOnce()
    }

    // The custom easing returns its input, so progress is linear in time; with the default 2200
    // ms, at 1100 ms it is 0.5 and the bar is 60 dp of its 120 dp track.
    val progress by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(durationMillis.toInt(), easing = remember { Easing { it } }),
        label = "introProgress",
    )

    // The door opens over a fixed 1100 ms whatever `durationMillis` is, so with the default it is
    // done halfway through the intro.
    val doorOpen by animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(1100, easing = FastOutSlowInEasing),
        label = "introDoorOpen",
    )

    val infiniteTransition = rememberInfiniteTransition(label = "introPulse")
    // Reverse mode swings the scale 1 → 1.14 → 1 in 1800 ms legs, so the 260 dp halo peaks at
    // about 296 dp.
    val pulse by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.14f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "introPulseScale",
    )

    // This is remembered so the clickable keeps one interaction source across recompositions;
    // `indication = null` means taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // The infinite `endY` stretches the gradient over the full box height, and tapping anywhere
    // inside the padded box ends the intro early.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(BackgroundTop, BackgroundBottom),
                    startY = 0f,
                    endY = Float.POSITIVE_INFINITY,
                ),
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = finishOnce,
            )
            .padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                contentAlignment = Alignment.Center,
            ) {
                // The halo is drawn first, so it sits behind the 120 dp icon box in the same
                // centred stack.
                Box(
                    modifier = Modifier
                        .size(260.dp)
                        .scale(pulse)
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(PrimaryColor.copy(alpha = 0.12f), Color.Transparent),
                            ),
                            shape = CircleShape,
                        ),
                )

                Box(
                    modifier = Modifier.size(120.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    DoorOpeningIcon(
                        doorOpen,
                        Modifier.fillMaxSize(),
                    )
                    // The logo slides in and grows once the door is roughly half open
                    val logoReveal = ((doorOpen - 0.45f) / 0.55f).coerceIn(0f, 1f)
                    // With doorOpen 0.725, logoReveal is 0.5, giving an offset of −22 dp, a scale
                    // of 0.775 and an alpha of 0.5; at 1 the logo is centred at full size and
                    // fully opaque.
                    EnglishOpenJobLogo(
                        modifier = Modifier
                            .size(62.dp)
                            .offset(x = (-44.dp) * (1f - logoReveal))
                            .scale(0.55f + 0.45f * logoReveal)
                            .alpha(logoReveal),
                    )
                }
            }

            Spacer(Modifier.height(4.dp))
            // The fade and slide share a 300 ms delay and start half the content's height below
            // its final spot, so the first text block settles 800 ms after start.
            AnimatedVisibility(
                visible = started,
                enter = fadeIn(animationSpec = tween(500, delayMillis = 300)) +
                    slideInVertically(
                        animationSpec = tween(500, delayMillis = 300),
                        initialOffsetY = { it / 2 },
                    ),
            ) {
                titleLambda()
            }

            Spacer(Modifier.height(14.dp))

            // The 450 ms delay staggers this block 150 ms behind the one above.
            AnimatedVisibility(
                visible = started,
                enter = fadeIn(animationSpec = tween(500, delayMillis = 450)) +
                    slideInVertically(
                        animationSpec = tween(500, delayMillis = 450),
                        initialOffsetY = { it / 2 },
                    ),
            ) {
                taglineLambda()
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The track clips to a pill shape, with a 50 percent corner radius, so the fill inside
            // it has rounded ends at any width.
            Box(
                modifier = Modifier
                    .width(120.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(50))
                    .background(ProgressTrackColor),
            ) {
                // `fillMaxWidth(progress)` takes the track width times progress, so the bar is
                // empty at 0 and full at 1.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(progress)
                        .clip(RoundedCornerShape(50))
                        .background(PrimaryColor),
                )
            }

            Spacer(Modifier.height(14.dp))

            // The three footer lines are stacked 6 dp apart by the column's `spacedBy`, below the
            // progress bar and the extra spacer.
            Text(
                text = "POWERED BY",
                color = FooterLabelColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.5.sp,
            )
            Text(
                text = "acmestudio",
                color = DarkTextColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
            )
            Text(
                text = "Versión 1.0.4",
                color = SubtextColor,
                fontSize = 12.sp,
            )
        }
    }
}

@Preview
@Composable
private fun IntroScreenPreview() {
    // The no-op callback lets the preview run the full timer with nothing happening when it ends.
    EnglishOpenJobTheme {
        IntroScreen(onFinishIntro = {})
    }
}
