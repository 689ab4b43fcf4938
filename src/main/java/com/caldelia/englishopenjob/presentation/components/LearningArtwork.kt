/*
 * Draws two kinds of vector artwork with Compose Canvas: a set of small outline icons chosen by
 * LearningSymbol, and an animated mascot character. LearningIcon maps each symbol to a few strokes
 * laid out on a fixed design grid, and uses the shared drawOutline helper for paths. NovaArtwork
 * holds the mascot's animation state: an infinite transition for breathing and twinkles, plus
 * Animatables that coroutine loops drive for blinking, waving and the tap jump. It passes the
 * current values to drawNova, which only paints and keeps no state. drawNova reads the file-level
 * colors and arm constants, and the Preview functions render the mascot still, cheerful and
 * animated.
 */
package com.caldelia.englishopenjob.presentation.components

import android.content.res.Configuration
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import kotlinx.coroutines.delay
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Draws one outline icon for the given symbol in tint. Every shape uses stroke width 2 in grid
 * units, so the line weight grows and shrinks with the canvas rather than staying fixed in pixels.
 */
@Composable
fun LearningIcon(
    symbol: LearningSymbol,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified
) {
    // Color.Unspecified is the default and means the icon follows the surrounding content color.
    // Any other color passed in wins.
    val tint = if (color == Color.Unspecified) LocalContentColor.current else color

    // size(24.dp) comes after the caller's modifier, so a size the caller already set constrains
    // first and takes precedence. Without one the canvas is 24 dp square.
    Canvas(modifier = modifier.size(24.dp)) {
        // Icons are drawn on a 24x24 grid and scaled to the canvas size.
        val scaleX = size.width / 24f
        // The axes are scaled separately, so a non-square canvas stretches the icon instead of
        // letterboxing it. On a 48x48 px canvas both factors are 2, and grid point (12, 12) lands
        // at (24, 24).
        val scaleY = size.height / 24f

        withTransform({
            // The pivot at the origin keeps grid point (0, 0) at the canvas corner. Scaling about
            // the default center pivot would shift the whole grid.
            scale(scaleX, scaleY, pivot = Offset.Zero)
        }) {
            // Each branch issues its own draw calls, and PROFILE and ACCOUNT share one drawing.
            when (symbol) {
                // A closed rectangle with one line near its top and, below it, a two-segment tick
                // whose strokes meet at (11, 17).
                LearningSymbol.EXAMS -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(5f, 3f)
                            lineTo(19f, 3f)
                            lineTo(19f, 21f)
                            lineTo(5f, 21f)
                            close()
                        }
                    )
                    drawLine(tint, Offset(8f, 8f), Offset(16f, 8f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(8f, 14f), Offset(11f, 17f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(11f, 17f), Offset(16f, 12f), strokeWidth = 2f, cap = StrokeCap.Round)
                }

                // A ring of radius 9 with a dot above a short vertical stroke. The dot is filled
                // because it is drawn without a Stroke style.
                LearningSymbol.INFO -> {
                    drawCircle(tint, radius = 9f, center = Offset(12f, 12f), style = Stroke(2f))
                    drawCircle(tint, radius = 1f, center = Offset(12f, 8f))
                    drawLine(tint, Offset(12f, 12f), Offset(12f, 16f), strokeWidth = 2f, cap = StrokeCap.Round)
                }

                // Three full-width bars six units apart, at y = 6, 12 and 18.
                LearningSymbol.MENU -> {
                    drawLine(tint, Offset(3f, 6f), Offset(21f, 6f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(3f, 12f), Offset(21f, 12f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(3f, 18f), Offset(21f, 18f), strokeWidth = 2f, cap = StrokeCap.Round)
                }

                // moveTo(5, 10) starts a second subpath, so the roof and the walls are separate
                // open strokes and the path is never closed.
                LearningSymbol.HOME -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(3f, 11f)
                            lineTo(12f, 3f)
                            lineTo(21f, 11f)
                            moveTo(5f, 10f)
                            lineTo(5f, 21f)
                            lineTo(10f, 21f)
                            lineTo(10f, 15f)
                            lineTo(14f, 15f)
                            lineTo(14f, 21f)
                            lineTo(19f, 21f)
                            lineTo(19f, 10f)
                        }
                    )
                }

                // Two rings sit at opposite corners, joined by a cubic curve. The curve starts at
                // the lower ring's top (18 - 3 = 15) and ends at the upper ring's bottom (6 + 3 =
                // 9), so it touches both rings without crossing them.
                LearningSymbol.PATH -> {
                    drawCircle(tint, radius = 3f, center = Offset(6f, 18f), style = Stroke(2f))
                    drawCircle(tint, radius = 3f, center = Offset(18f, 6f), style = Stroke(2f))
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(6f, 15f)
                            cubicTo(5f, 5f, 19f, 19f, 18f, 9f)
                        }
                    )
                }

                // A 20x13 rounded body, a plus sign made of two crossing lines centered at (9,
                // 12), and two small filled dots on the right.
                LearningSymbol.GAME -> {
                    drawRoundRect(
                        color = tint,
                        topLeft = Offset(2f, 6f),
                        size = androidx.compose.ui.geometry.Size(20f, 13f),
                        cornerRadius = CornerRadius(4f, 4f),
                        style = Stroke(2f)
                    )
                    drawLine(tint, Offset(6f, 12f), Offset(12f, 12f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(9f, 9f), Offset(9f, 15f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawCircle(tint, radius = 1.3f, center = Offset(17f, 11f))
                    drawCircle(tint, radius = 1.3f, center = Offset(19f, 14f))
                }

                // Angles are measured clockwise from 3 o'clock. Starting at 35 degrees and
                // sweeping 290 leaves a 70 degree opening centered on that direction, and the two
                // lines meeting at (20, 11) form the arrowhead beside the opening.
                LearningSymbol.REVIEW -> {
                    drawArc(
                        color = tint,
                        startAngle = 35f,
                        sweepAngle = 290f,
                        useCenter = false,
                        topLeft = Offset(4f, 4f),
                        size = androidx.compose.ui.geometry.Size(16f, 16f),
                        style = Stroke(2f)
                    )
                    drawLine(tint, Offset(20f, 5f), Offset(20f, 11f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(14f, 10f), Offset(20f, 11f), strokeWidth = 2f, cap = StrokeCap.Round)
                }

                // A closed outline whose bottom edge steps down from (9, 17) to (3, 21), which
                // gives it a tail at the lower left.
                LearningSymbol.TALK -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(3f, 4f)
                            lineTo(21f, 4f)
                            lineTo(21f, 17f)
                            lineTo(9f, 17f)
                            lineTo(3f, 21f)
                            close()
                        }
                    )
                }

                // Two curved pages share a spine at x = 12. The path traces the left page and then
                // the right page, and returns to (12, 5) before drawing the spine down to (12,
                // 21).
                LearningSymbol.STORY -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(12f, 5f)
                            quadraticTo(7f, 2f, 3f, 4f)
                            lineTo(3f, 20f)
                            quadraticTo(7f, 18f, 12f, 21f)
                            quadraticTo(17f, 18f, 21f, 20f)
                            lineTo(21f, 4f)
                            quadraticTo(17f, 2f, 12f, 5f)
                            lineTo(12f, 21f)
                        }
                    )
                }

                // A head ring above the upper half of an 18x14 oval. Start 180 with sweep 180
                // covers the top half, whose ends sit at y = 14 + 7 = 21.
                LearningSymbol.PROFILE,
                LearningSymbol.ACCOUNT -> {
                    drawCircle(tint, radius = 4f, center = Offset(12f, 7f), style = Stroke(2f))
                    drawArc(
                        color = tint,
                        startAngle = 180f,
                        sweepAngle = 180f,
                        useCenter = false,
                        topLeft = Offset(3f, 14f),
                        size = androidx.compose.ui.geometry.Size(18f, 14f),
                        style = Stroke(2f)
                    )
                }

                // The bell outline closes back to (5, 17). The small arc below starts at 0 degrees
                // and sweeps 180, which is the lower half of a 4x4 oval, so it hangs under the
                // bell's base.
                LearningSymbol.NOTIFICATIONS -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(5f, 17f)
                            lineTo(7f, 14f)
                            lineTo(7f, 8f)
                            cubicTo(7f, 1f, 17f, 1f, 17f, 8f)
                            lineTo(17f, 14f)
                            lineTo(19f, 17f)
                            close()
                        }
                    )
                    drawArc(
                        color = tint,
                        startAngle = 0f,
                        sweepAngle = 180f,
                        useCenter = false,
                        topLeft = Offset(10f, 18f),
                        size = androidx.compose.ui.geometry.Size(4f, 4f),
                        style = Stroke(2f)
                    )
                }

                // Three bars share the baseline y = 20 and rise to 13, 8 and 3.
                LearningSymbol.STATS -> {
                    drawLine(tint, Offset(4f, 20f), Offset(4f, 13f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(12f, 20f), Offset(12f, 8f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(20f, 20f), Offset(20f, 3f), strokeWidth = 2f, cap = StrokeCap.Round)
                }

                // An eight-vertex closed path forming a four-pointed star whose tips touch the
                // grid at 2 and 22 on each axis.
                LearningSymbol.PLUS -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(12f, 2f)
                            lineTo(15f, 9f)
                            lineTo(22f, 12f)
                            lineTo(15f, 15f)
                            lineTo(12f, 22f)
                            lineTo(9f, 15f)
                            lineTo(2f, 12f)
                            lineTo(9f, 9f)
                            close()
                        }
                    )
                }

                // close() ends the six-sided outline before moveTo starts an open check stroke
                // inside it, so the check is not joined to the outline.
                LearningSymbol.PRIVACY -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(12f, 2f)
                            lineTo(21f, 6f)
                            lineTo(19f, 16f)
                            lineTo(12f, 22f)
                            lineTo(5f, 16f)
                            lineTo(3f, 6f)
                            close()
                            moveTo(7f, 12f)
                            lineTo(11f, 16f)
                            lineTo(17f, 9f)
                        }
                    )
                }

                // An open three-sided frame facing right, plus an arrow whose shaft runs from x =
                // 9 to 21 and whose two heads meet at (21, 12).
                LearningSymbol.LOGOUT -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(10f, 3f)
                            lineTo(3f, 3f)
                            lineTo(3f, 21f)
                            lineTo(10f, 21f)
                        }
                    )
                    drawLine(tint, Offset(9f, 12f), Offset(21f, 12f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(16f, 7f), Offset(21f, 12f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(16f, 17f), Offset(21f, 12f), strokeWidth = 2f, cap = StrokeCap.Round)
                }

                // A ring head with two short lines leaving its top at (8, 6) and (16, 6), two
                // filled dots inside it, and a quadratic curve below.
                LearningSymbol.PET -> {
                    drawCircle(tint, radius = 5f, center = Offset(12f, 10f), style = Stroke(2f))
                    drawLine(tint, Offset(8f, 6f), Offset(6f, 3f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(16f, 6f), Offset(18f, 3f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawCircle(tint, radius = 1.1f, center = Offset(10f, 9.5f))
                    drawCircle(tint, radius = 1.1f, center = Offset(14f, 9.5f))
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(6f, 21f)
                            quadraticTo(12f, 13f, 18f, 21f)
                        }
                    )
                }

                // A closed shape with a tail at its lower left, next to three lines on the right;
                // the middle line is shorter and ends at x = 19.
                LearningSymbol.TRANSLATE -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(3f, 5f)
                            lineTo(11f, 5f)
                            lineTo(11f, 13f)
                            lineTo(7f, 13f)
                            lineTo(3f, 17f)
                            close()
                        }
                    )
                    drawLine(tint, Offset(14f, 9f), Offset(21f, 9f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(14f, 13f), Offset(19f, 13f), strokeWidth = 2f, cap = StrokeCap.Round)
                    drawLine(tint, Offset(14f, 17f), Offset(21f, 17f), strokeWidth = 2f, cap = StrokeCap.Round)
                }

                // The outline rises from y = 8 to y = 5 between x = 8 and x = 18 before closing. A
                // ring and a filled dot share the center (12, 14).
                LearningSymbol.CAMERA_TRANSLATE -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(3f, 8f)
                            lineTo(8f, 8f)
                            lineTo(10f, 5f)
                            lineTo(16f, 5f)
                            lineTo(18f, 8f)
                            lineTo(21f, 8f)
                            lineTo(21f, 20f)
                            lineTo(3f, 20f)
                            close()
                        }
                    )
                    drawCircle(tint, radius = 4f, center = Offset(12f, 14f), style = Stroke(2f))
                    drawCircle(tint, radius = 1f, center = Offset(12f, 14f))
                }

                // The first subpath is a closed 16x12 box. The second is an open handle standing
                // on the box's top edge between x = 9 and 15.
                LearningSymbol.JOB -> {
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(4f, 8f)
                            lineTo(20f, 8f)
                            lineTo(20f, 20f)
                            lineTo(4f, 20f)
                            close()
                            moveTo(9f, 8f)
                            lineTo(9f, 5f)
                            lineTo(15f, 5f)
                            lineTo(15f, 8f)
                        }
                    )
                }

                // Rings of radius 9 and 5 and a filled center dot all share the center (12, 12).
                LearningSymbol.TARGET -> {
                    drawCircle(tint, radius = 9f, center = Offset(12f, 12f), style = Stroke(2f))
                    drawCircle(tint, radius = 5f, center = Offset(12f, 12f), style = Stroke(2f))
                    drawCircle(tint, radius = 1.5f, center = Offset(12f, 12f))
                }

                // A gift box: the lid, the box below it and the ribbon down the middle.
                LearningSymbol.REWARD -> {
                    // The lid is a closed 18x4 band. The box sides start at y = 12 so they meet
                    // the lid's bottom edge, and the box is left open at the top so that edge is
                    // not stroked twice.
                    drawOutline(
                        tint,
                        Path().apply {
                            moveTo(3f, 8f)
                            lineTo(21f, 8f)
                            lineTo(21f, 12f)
                            lineTo(3f, 12f)
                            close()
                            moveTo(5f, 12f)
                            lineTo(5f, 21f)
                            lineTo(19f, 21f)
                            lineTo(19f, 12f)
                        }
                    )
                    // The ribbon runs from the lid's top at y = 8 down to the box bottom at y =
                    // 21, crossing both parts.
                    drawLine(tint, Offset(12f, 8f), Offset(12f, 21f), strokeWidth = 2f, cap = StrokeCap.Round)
                    // Both rings have radius 2.5 and are centered at x = 9.5 and 14.5, so they
                    // touch at x = 12, right above the ribbon.
                    drawCircle(tint, radius = 2.5f, center = Offset(9.5f, 5.5f), style = Stroke(2f))
                    drawCircle(tint, radius = 2.5f, center = Offset(14.5f, 5.5f), style = Stroke(2f))
                }
            }
        }
    }
}

/**
 * Shows the mascot and drives its motion. animated turns on breathing, twinkling, blinking and
 * waving. reactToTap makes a tap trigger a jump with the cheerful face, and cheerful holds that
 * face permanently. The drawing scales to whatever size the modifier gives it.
 */
@Composable
fun NovaArtwork(
    modifier: Modifier = Modifier,
    animated: Boolean = true,
    reactToTap: Boolean = true,
    cheerful: Boolean = false
) {
    // This is read here in composition because MaterialTheme can only be read from composable
    // code, not from the Canvas draw lambda.
    val backdrop = MaterialTheme.colorScheme.surfaceContainerHigh
    // One transition drives breath and both twinkles, each reversing after 1700, 1300 or 1900 ms.
    // Because the periods differ, they drift out of phase rather than pulsing together. The
    // transition runs even when animated is false; its values are simply ignored then.
    val transition = rememberInfiniteTransition(label = "novaIdle")
    val breath by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1700, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "novaBreath"
    )
    val twinkleA by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1300, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "novaTwinkleA"
    )
    val twinkleB by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1900, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "novaTwinkleB"
    )

    // These are Animatables because the coroutines below animate them in sequences, and remember
    // keeps them across recompositions. Their values are read inside the Canvas lambda, so a
    // change redraws the canvas without recomposing.
    val eyeOpen = remember { Animatable(1f) }
    val waveDeg = remember { Animatable(0f) }
    val jump = remember { Animatable(0f) }
    // happy marks an active tap reaction. taps only counts taps, so each tap gives the
    // LaunchedEffect below a new key.
    var happy by remember { mutableStateOf(false) }
    var taps by remember { mutableStateOf(0) }
    // cheer eases between 0 and 1 over 180 ms. drawNova swaps to the cheerful face once cheer
    // passes 0.5, roughly halfway, while the arm angles follow it continuously.
    val cheer by animateFloatAsState(
        targetValue = if (happy || cheerful) 1f else 0f,
        animationSpec = tween(180),
        label = "novaCheer"
    )

    // When animated is false neither loop is launched, so the eyes stay at their initial fully
    // open value and the arm stays at 0 degrees.
    if (animated) {
        LaunchedEffect(Unit) {
            while (true) {
                // Each cycle waits at least 2.2 s and less than 4.2 s, then closes the eye to 0.08
                // in 70 ms and reopens it in 110 ms. 0.08 matches the lower bound drawNova clamps
                // to, so a closed eye shows as a thin line rather than vanishing.
                delay(Random.nextLong(2_200L, 4_200L))
                eyeOpen.animateTo(0.08f, tween(70))
                eyeOpen.animateTo(1f, tween(110))
                // nextInt(4) returns 0 to 3, so about one blink in four is followed 140 ms later
                // by a second one.
                if (Random.nextInt(4) == 0) {
                    delay(140)
                    eyeOpen.animateTo(0.08f, tween(70))
                    eyeOpen.animateTo(1f, tween(110))
                }
            }
        }

        // Waving starts after one second. A cycle goes up to 24 degrees in 160 ms, swings three
        // times to -8 and back at 180 ms per move, and returns to 0 in 240 ms: 160 + 3 x 360 + 240
        // = 1480 ms. A pause of 4.5 to 7.5 s follows.
        LaunchedEffect(Unit) {
            delay(1_000)
            while (true) {
                waveDeg.animateTo(24f, tween(160))
                repeat(3) {
                    waveDeg.animateTo(-8f, tween(180))
                    waveDeg.animateTo(24f, tween(180))
                }
                waveDeg.animateTo(0f, tween(240))
                delay(Random.nextLong(4_500L, 7_500L))
            }
        }
    }

    // Because the effect is keyed on taps, each tap cancels any running reaction and starts a new
    // one. Rapid taps therefore keep happy true and restart the jump from wherever jump currently
    // is. On first composition taps is 0, so nothing runs.
    LaunchedEffect(taps) {
        if (taps > 0) {
            happy = true
            // Nova rises to 16 units, then falls on a medium-bouncy spring that overshoots below 0
            // before settling. drawNova clamps a negative jump to 0, so the body never sinks below
            // rest.
            jump.animateTo(16f, tween(160, easing = FastOutSlowInEasing))
            jump.animateTo(
                targetValue = 0f,
                animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium)
            )
            // The happy face stays for 800 ms after landing. If a new tap cancels this run, the
            // reset is skipped, and the new run sets happy again anyway.
            delay(800)
            happy = false
        }
    }

    Canvas(
        modifier = modifier
            .then(
                if (reactToTap) {
                    // indication = null removes the press ripple. The remembered interaction
                    // source is what this clickable overload takes alongside it.
                    Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { taps += 1 }
                } else {
                    Modifier
                }
            )
            .semantics {
                contentDescription = "Nova, tu compañero de aprendizaje"
            }
    ) {
        // Still mode passes breath 0, the rest pose, and twinkles 1, the brightest and largest
        // sparkle values, so the static picture shows the sparkles at full strength.
        drawNova(
            backdrop = backdrop,
            breath = if (animated) breath else 0f,
            jump = jump.value,
            eyeOpen = eyeOpen.value,
            cheer = cheer,
            waveDeg = waveDeg.value,
            twinkleA = if (animated) twinkleA else 1f,
            twinkleB = if (animated) twinkleB else 1f
        )
    }
}

/**
 * Paints one frame from plain values and keeps no state. The expected ranges are 0..1 for breath,
 * cheer, twinkleA and twinkleB, and 0.08..1 for eyeOpen. waveDeg is in degrees, and jump is in
 * design units with positive meaning up. Layers are drawn back to front: backdrop, shadow, body
 * with face and arms, then sparkles.
 */
private fun DrawScope.drawNova(
    backdrop: Color,
    breath: Float,
    jump: Float,
    eyeOpen: Float,
    cheer: Float,
    waveDeg: Float,
    twinkleA: Float,
    twinkleB: Float
) {
    // Spring overshoot can make jump negative. Clamping keeps both the body and the shadow at rest
    // instead of dipping.
    val jumpLift = jump.coerceAtLeast(0f)
    // Negative y moves content up. At the jump peak of 16 with breath 1, bodyY = -16 - 3 = -19.
    val bodyY = -jumpLift + (-breath * 3f)
    // The artwork is designed on a 180x180 canvas and scaled to the canvas size.
    val scaleX = size.width / 180f
    val scaleY = size.height / 180f

    withTransform({
        scale(scaleX, scaleY, pivot = androidx.compose.ui.geometry.Offset.Zero)
    }) {
        // The circle is centered 3 units below the canvas center, so with radius 77 it spans y =
        // 16 to 170.
        drawCircle(
            color = backdrop,
            radius = 77f,
            center = androidx.compose.ui.geometry.Offset(90f, 93f)
        )

        // The shadow shrinks while Nova is in the air.
        withTransform({
            // The shadow narrows only horizontally, about its own center at (93, 157.5). At
            // jumpLift 16 the width factor is 1 - 16/60 ≈ 0.73, so the 96-unit oval draws about 70
            // wide. The factor would reach zero at a lift of 60.
            scale(
                scaleX = 1f - (jumpLift / 60f),
                scaleY = 1f,
                pivot = androidx.compose.ui.geometry.Offset(93f, 157.5f)
            )
        }) {
            drawOval(
                color = NovaInk.copy(alpha = 0.15f),
                topLeft = androidx.compose.ui.geometry.Offset(45f, 151f),
                size = androidx.compose.ui.geometry.Size(96f, 13f)
            )
        }

        // Everything in this block moves with the body. The sparkle block at the end undoes the
        // shift.
        withTransform({ translate(0f, bodyY) }) {
            withTransform({
                // The pivot (90, 156) is the bottom of the body oval (73 + 83), so breathing
                // stretches the character upward from its base. At breath 1 it is 3% taller and
                // 1.2% narrower.
                scale(
                    scaleX = 1f - (0.012f * breath),
                    scaleY = 1f + (0.03f * breath),
                    pivot = androidx.compose.ui.geometry.Offset(90f, 156f)
                )
            }) {
                // The body oval, the head circle and the face disc are drawn in that order, so
                // each one overlaps the one before it.
                drawOval(
                    color = NovaBlue,
                    topLeft = androidx.compose.ui.geometry.Offset(45f, 73f),
                    size = androidx.compose.ui.geometry.Size(90f, 83f)
                )
                drawCircle(
                    color = NovaBlue,
                    radius = 48f,
                    center = androidx.compose.ui.geometry.Offset(90f, 67f)
                )
                drawCircle(
                    color = Color.White,
                    radius = 33f,
                    center = androidx.compose.ui.geometry.Offset(90f, 70f)
                )

                // Cheerful eyes are upward arcs, since start 180 with sweep 180 is the top half of
                // a 12x10 oval.
                if (cheer > 0.5f) {
                    listOf(76f, 104f).forEach { eyeX ->
                        drawArc(
                            color = NovaInk,
                            startAngle = 180f,
                            sweepAngle = 180f,
                            useCenter = false,
                            topLeft = androidx.compose.ui.geometry.Offset(eyeX - 6f, 70f - 6f),
                            size = androidx.compose.ui.geometry.Size(12f, 10f),
                            style = Stroke(width = 3f, cap = StrokeCap.Round)
                        )
                    }
                } else {
                    // The eye height follows eyeOpen after clamping: 1 gives 9 units and 0.08
                    // gives 0.72. The top is offset by half the height, so the oval stays centered
                    // on y = 68 and shrinks toward its middle.
                    val eyeHeight = 9f * eyeOpen.coerceIn(0.08f, 1f)
                    listOf(76f, 104f).forEach { eyeX ->
                        drawOval(
                            color = NovaInk,
                            topLeft = androidx.compose.ui.geometry.Offset(eyeX - 4.5f, 68f - eyeHeight / 2f),
                            size = androidx.compose.ui.geometry.Size(9f, eyeHeight)
                        )
                        // The highlight is hidden once the lid is more than 40% closed, so it
                        // never floats over a nearly shut eye.
                        if (eyeOpen > 0.6f) {
                            drawCircle(
                                color = Color.White,
                                radius = 1.5f,
                                center = androidx.compose.ui.geometry.Offset(eyeX + 1f, 66f)
                            )
                        }
                    }
                }

                if (cheer > 0.5f) {
                    // useCenter true without a stroke style fills the lower half of a 24x18 oval,
                    // spanning y 81 to 90. The oval at (85, 83) sits inside that lower part.
                    drawArc(
                        color = NovaInk,
                        startAngle = 0f,
                        sweepAngle = 180f,
                        useCenter = true,
                        topLeft = androidx.compose.ui.geometry.Offset(78f, 72f),
                        size = androidx.compose.ui.geometry.Size(24f, 18f)
                    )
                    drawOval(
                        color = Color(0xFFFF8A8A),
                        topLeft = androidx.compose.ui.geometry.Offset(85f, 83f),
                        size = androidx.compose.ui.geometry.Size(10f, 6f)
                    )
                } else {
                    // The resting mouth is the stroked lower half of a 22x13 oval.
                    drawArc(
                        color = NovaInk,
                        startAngle = 0f,
                        sweepAngle = 180f,
                        useCenter = false,
                        topLeft = androidx.compose.ui.geometry.Offset(79f, 73f),
                        size = androidx.compose.ui.geometry.Size(22f, 13f),
                        style = Stroke(width = 3f, cap = StrokeCap.Round)
                    )
                }

                drawCircle(NovaCheek, radius = 6f, center = androidx.compose.ui.geometry.Offset(65f, 80f))
                drawCircle(NovaCheek, radius = 6f, center = androidx.compose.ui.geometry.Offset(115f, 80f))

                // The rest direction is the vector (-21, -13) from the shoulder, with length
                // sqrt(441 + 169) ≈ 24.7, which equals LEFT_ARM_LENGTH, so at cheer 0 the hand
                // sits at (26, 86). Cheer adds up to 45 degrees. Because y points down, a positive
                // angle turns the arm clockwise on screen, which lifts it.
                val leftArmAngle = atan2(-13.0, -21.0).toFloat() + (cheer * 45f * DEG_TO_RAD)
                drawLine(
                    color = NovaBlue,
                    start = androidx.compose.ui.geometry.Offset(LEFT_SHOULDER_X, LEFT_SHOULDER_Y),
                    end = androidx.compose.ui.geometry.Offset(
                        x = LEFT_SHOULDER_X + (cos(leftArmAngle) * LEFT_ARM_LENGTH),
                        y = LEFT_SHOULDER_Y + (sin(leftArmAngle) * LEFT_ARM_LENGTH)
                    ),
                    strokeWidth = 14f,
                    cap = StrokeCap.Round
                )

                // The rest vector is (20, -29), with length sqrt(400 + 841) ≈ 35.2, which equals
                // RIGHT_ARM_LENGTH, so the hand rests at (150, 70). waveDeg swings the arm between
                // -8 and 24 degrees. Cheer subtracts up to 28 degrees, turning the arm
                // counter-clockwise on screen, which raises it.
                val rightArmAngle = atan2(-29.0, 20.0).toFloat() + ((waveDeg - (28f * cheer)) * DEG_TO_RAD)
                drawLine(
                    color = NovaBlue,
                    start = androidx.compose.ui.geometry.Offset(RIGHT_SHOULDER_X, RIGHT_SHOULDER_Y),
                    end = androidx.compose.ui.geometry.Offset(
                        x = RIGHT_SHOULDER_X + (cos(rightArmAngle) * RIGHT_ARM_LENGTH),
                        y = RIGHT_SHOULDER_Y + (sin(rightArmAngle) * RIGHT_ARM_LENGTH)
                    ),
                    strokeWidth = 14f,
                    cap = StrokeCap.Round
                )

                // The card sits in front of the body. The line at x = 90 splits it into halves and
                // runs from 3 units inside its top edge to 3 units inside its bottom edge.
                drawRoundRect(
                    color = NovaCard,
                    topLeft = androidx.compose.ui.geometry.Offset(62f, 112f),
                    size = androidx.compose.ui.geometry.Size(56f, 34f),
                    cornerRadius = CornerRadius(5f, 5f)
                )
                drawLine(
                    color = NovaBlue,
                    start = androidx.compose.ui.geometry.Offset(90f, 115f),
                    end = androidx.compose.ui.geometry.Offset(90f, 143f),
                    strokeWidth = 2f
                )
            }

            // Translating by -bodyY cancels the enclosing body shift, so the sparkles stay fixed
            // while Nova breathes and jumps. They are also outside the breathing scale.
            withTransform({ translate(0f, -bodyY) }) {
                // At twinkleA 0 the opacity is 0.55 and the half-length is 4.55; at 1 they reach
                // 1.0 and 7.7. The two lines cross at (37, 41).
                val sparkleOpacity = 0.55f + (0.45f * twinkleA)
                val sparkSize = (0.65f + 0.45f * twinkleA) * 7f
                drawLine(
                    color = Color.White.copy(alpha = sparkleOpacity),
                    start = androidx.compose.ui.geometry.Offset(37f, 41f - sparkSize),
                    end = androidx.compose.ui.geometry.Offset(37f, 41f + sparkSize),
                    strokeWidth = 3f,
                    cap = StrokeCap.Round
                )
                drawLine(
                    color = Color.White.copy(alpha = sparkleOpacity),
                    start = androidx.compose.ui.geometry.Offset(37f - sparkSize, 41f),
                    end = androidx.compose.ui.geometry.Offset(37f + sparkSize, 41f),
                    strokeWidth = 3f,
                    cap = StrokeCap.Round
                )
                // With twinkleB, the radius runs from 4 to 5.75 and the alpha from 0.7 to 1.0.
                drawCircle(
                    color = NovaSpark.copy(alpha = 0.7f + 0.3f * twinkleB),
                    radius = (0.8f + 0.35f * twinkleB) * 5f,
                    center = androidx.compose.ui.geometry.Offset(148f, 45f)
                )
                // This dot uses 1 - twinkleB, so it is faintest (0.25) when the circle above is
                // brightest, and peaks at 0.6 when that circle is dimmest.
                drawCircle(
                    color = NovaBlue.copy(alpha = 0.25f + 0.35f * (1f - twinkleB)),
                    radius = 3f,
                    center = androidx.compose.ui.geometry.Offset(30f, 122f)
                )
            }
        }
    }
}

/**
 * Strokes the path at width 2 with round caps and never fills it, so open subpaths stay open.
 * Inside LearningIcon the width is in grid units and scales with the icon.
 */
private fun DrawScope.drawOutline(color: Color, path: Path) {
    drawPath(
        path = path,
        color = color,
        style = Stroke(width = 2f, cap = StrokeCap.Round)
    )
}

/**
 * A fixed palette for the mascot. Unlike the backdrop, these colors do not follow the theme, so
 * the character looks the same in light and dark mode.
 */
private val NovaBlue = Color(0xFF367C98)
private val NovaInk = Color(0xFF182B2B)
private val NovaCheek = Color(0xFFFFB69E)
private val NovaCard = Color(0xFFD8F58A)
private val NovaSpark = Color(0xFFFFD16E)
/**
 * Multiplying by this value, which is pi / 180, turns degrees into radians.
 */
private const val DEG_TO_RAD = 0.017453292f
/**
 * Shoulder points and arm lengths are in the 180-unit design space. Each length equals the length
 * of the rest vector hard-coded in the matching atan2 call, so changing one without the other
 * moves the resting hand.
 */
private const val LEFT_SHOULDER_X = 47f
private const val LEFT_SHOULDER_Y = 99f
private const val LEFT_ARM_LENGTH = 24.7f
private const val RIGHT_SHOULDER_X = 130f
private const val RIGHT_SHOULDER_Y = 99f
private const val RIGHT_ARM_LENGTH = 35.2f

/**
 * Shows two still poses side by side at 120 dp, the resting face and the cheerful one. animated =
 * false freezes breathing, blinking and waving.
 */
@Preview(name = "Íconos de Nova", showBackground = true)
@Preview(name = "Íconos de Nova (Oscuro)", uiMode = Configuration.UI_MODE_NIGHT_YES, showBackground = true)
@Composable
private fun NovaPosesPreview() {
    EnglishOpenJobTheme {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            NovaArtwork(modifier = Modifier.size(120.dp), animated = false)
            NovaArtwork(modifier = Modifier.size(120.dp), animated = false, cheerful = true)
        }
    }
}

/**
 * Shows the mascot with default settings at 180 dp, where one design unit maps to one dp.
 */
@Preview(name = "Nova Artwork", showBackground = true)
@Preview(name = "Nova Artwork (Oscuro)", uiMode = Configuration.UI_MODE_NIGHT_YES, showBackground = true)
@Composable
private fun NovaArtworkPreview() {
    EnglishOpenJobTheme {
        NovaArtwork(modifier = Modifier.size(180.dp))
    }
}
