/*
 * Draws learning pets as scalable Compose Canvas art, each with a decoration for its growth stage.
 * PetArt maps the pet's id to a MascotKind through funKind. It draws ids it knows with
 * FunMascotArtwork and sends any other id to CompanionArtwork, then paints the stage decorations
 * on a second canvas over the top. FunMascotArtwork runs the breathing, hopping, swaying, blink
 * and tap-pop states and feeds them into one graphicsLayer before it calls drawMascot. drawMascot
 * draws a ground shadow and then hands off to one creature routine for each kind, each built from
 * the blobU and drawFace helpers. All geometry sits on a 100-unit grid scaled by u, so every shape
 * grows or shrinks with the canvas.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.animation.core.FastOutSlowInEasing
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import com.caldelia.englishopenjob.domain.model.LearningPet
import com.caldelia.englishopenjob.domain.model.PetStageLevel
import com.caldelia.englishopenjob.presentation.components.CompanionArtwork
import com.caldelia.englishopenjob.presentation.components.CompanionMood
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Works by exact id match only; an id outside the nine listed gives null, and PetArt then falls
 * back to CompanionArtwork.
 */
fun LearningPet.funKind(): MascotKind? = when (id) {
    "fun-octopus" -> MascotKind.Octopus
    "fun-ghost" -> MascotKind.Ghost
    "fun-robot" -> MascotKind.Robot
    "fun-toast" -> MascotKind.Toast
    "fun-cactus" -> MascotKind.Cactus
    "fun-coffee" -> MascotKind.Coffee
    "fun-dragon" -> MascotKind.Dragon
    "fun-pickle" -> MascotKind.Pickle
    "fun-axolotl" -> MascotKind.Axolotl
    else -> null
}

/**
 * Used as a value with no else branch, so this when must name every MascotKind; a new kind needs a
 * branch here as well as in drawMascot.
 */
fun MascotKind.tint(): Color = when (this) {
    MascotKind.Ghost -> Color(0xFFB39DFF)
    MascotKind.Cactus -> Color(0xFF4CAF7A)
    MascotKind.Coffee -> Color(0xFFFFB74D)
    MascotKind.Pickle -> Color(0xFF8BC34A)
    MascotKind.Toast -> Color(0xFFFFD180)
    MascotKind.Axolotl -> Color(0xFFFFA7CC)
    MascotKind.Robot -> Color(0xFF8DC5FF)
    MascotKind.Dragon -> Color(0xFF8BDEA0)
    MascotKind.Octopus -> Color(0xFFC3A2FF)
}

/**
 * Stacks the creature art and a decoration canvas in one centered Box; stage defaults to BABY, so
 * callers that leave it out still get the cheeks and star.
 */
@Composable
fun PetArt(
    pet: LearningPet,
    modifier: Modifier,
    mood: CompanionMood = CompanionMood.IDLE,
    stage: PetStageLevel = PetStageLevel.BABY,
    interactive: Boolean = true,
    animateMood: Boolean = true,
    animated: Boolean = true,
    onTap: () -> Unit = {},
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // A non-null kind picks the Canvas mascots in this file; null picks the general companion
        // renderer.
        val funKind = pet.funKind()
        if (funKind != null) {
            FunMascotArtwork(
                kind = funKind,
                modifier = Modifier.fillMaxSize(),
                mood = mood,
                onTap = onTap,
                interactive = interactive,
                animateMood = animateMood,
                animated = animated,
            )
        } else {
            // Here a non-interactive pet gets a null onTap, while FunMascotArtwork gets onTap in
            // every case and checks interactive itself.
            CompanionArtwork(
                pet = pet,
                modifier = Modifier.fillMaxSize(),
                animated = animated,
                reactToTap = interactive,
                mood = mood,
                animateMood = animateMood,
                onTap = if (interactive) onTap else null,
            )
        }
        // Stage-specific evolution decorations drawn over the art
        Canvas(Modifier.fillMaxSize()) {
            // The decorations share the art's 100-unit grid with the head anchored at grid (50,
            // 25); for a 200 by 300 canvas, u = 2, cx = 100 px and topY = 50 px.
            val u = size.minDimension / 100f
            drawEvolutionDecorations(this, stage, 50f * u, 25f * u, u)
        }
    }
}

/** Vẽ đồ trang trí theo giai đoạn, gắn quanh đầu pet. Toạ độ trong đơn vị u. */
private fun drawEvolutionDecorations(scope: DrawScope, stage: PetStageLevel, cx: Float, topY: Float, u: Float) {
    val gold = Color(0xFFFFD700)
    val amber = Color(0xFFC79200)
    val ruby = Color(0xFFE53935)
    val blue = Color(0xFF00E5FF)
    val slate = Color(0xFF1E293B)
    val pink = Color(0xFFFF8FA3)
    // Each branch places its shapes as offsets from cx and topY in multiples of u, so the
    // decorations move and scale with the art underneath.
    when (stage) {
        PetStageLevel.BABY -> {
            // rosy cheeks + a small star
            val cheekY = topY + 38f * u
            // The cheeks sit 26 units either side of center at topY + 38, which is grid y 63 when
            // topY is at grid 25.
            scope.drawCircle(pink.copy(alpha = 0.65f), radius = 6f * u, center = Offset(cx - 26f * u, cheekY))
            scope.drawCircle(pink.copy(alpha = 0.65f), radius = 6f * u, center = Offset(cx + 26f * u, cheekY))
            // The white dot is drawn after the gold one on the same center, so it shows as a
            // highlight; if the two calls were swapped, the gold would cover it.
            scope.drawCircle(gold, radius = 5f * u, center = Offset(cx + 26f * u, topY + 12f * u))
            scope.drawCircle(Color.White, radius = 2f * u, center = Offset(cx + 26f * u, topY + 12f * u))
        }
        PetStageLevel.JUNIOR -> {
            // graduation cap with tassel + round glasses
            val brimY = topY - 14f * u
            // Makes a diamond 48u wide and 14u tall centered on brimY, which sits 14u above topY,
            // as the board of the cap.
            val hat = Path().apply {
                moveTo(cx, brimY - 7f * u)
                lineTo(cx + 24f * u, brimY)
                lineTo(cx, brimY + 7f * u)
                lineTo(cx - 24f * u, brimY)
                close()
            }
            scope.drawPath(hat, slate)
            // The outline is stroked after the fill so it stays visible on the slate board.
            scope.drawPath(hat, Color.White.copy(alpha = 0.7f), style = Stroke(width = 1.2f * u))
            // This 20u by 8u band starts at the diamond's center line and reaches down toward the
            // head.
            scope.drawRoundRect(slate, topLeft = Offset(cx - 10f * u, brimY), size = Size(20f * u, 8f * u), cornerRadius = CornerRadius(2f * u))
            // The tassel runs from the board's center to (+18u, +10u), and its bead sits 1u lower
            // so the bead overlaps the end of the line.
            scope.drawLine(gold, start = Offset(cx, brimY), end = Offset(cx + 18f * u, brimY + 10f * u), strokeWidth = 2f * u, cap = StrokeCap.Round)
            scope.drawCircle(gold, radius = 3f * u, center = Offset(cx + 18f * u, brimY + 11f * u))
            // glasses
            val sy = topY + 30f * u
            // Lenses of radius 8u centered 14u from the middle have inner edges at ±6u, which the
            // bridge line below spans exactly.
            scope.drawCircle(slate, radius = 8f * u, center = Offset(cx - 14f * u, sy), style = Stroke(width = 2f * u))
            scope.drawCircle(slate, radius = 8f * u, center = Offset(cx + 14f * u, sy), style = Stroke(width = 2f * u))
            scope.drawLine(slate, start = Offset(cx - 6f * u, sy), end = Offset(cx + 6f * u, sy), strokeWidth = 2f * u, cap = StrokeCap.Round)
        }
        PetStageLevel.ADULT -> {
            // gold crown with gems + medal on a ribbon
            val crownY = topY - 18f * u
            // hw is half the crown's width; both the outline and the band below use it, so the
            // band always matches the crown.
            val hw = 18f * u
            // The seven-point outline has base corners at ±hw, side tips 14u up, dips 6u up at ±9u
            // and the tallest center tip 18u up.
            val crown = Path().apply {
                moveTo(cx - hw, crownY)
                lineTo(cx - hw, crownY - 14f * u)
                lineTo(cx - 9f * u, crownY - 6f * u)
                lineTo(cx, crownY - 18f * u)
                lineTo(cx + 9f * u, crownY - 6f * u)
                lineTo(cx + hw, crownY - 14f * u)
                lineTo(cx + hw, crownY)
                close()
            }
            scope.drawPath(crown, gold)
            scope.drawPath(crown, amber, style = Stroke(width = 1.5f * u))
            // The ruby sits 4u below the center tip and the blue gems sit just under the side
            // tips, so all three stay inside the filled shape.
            scope.drawCircle(ruby, radius = 2.8f * u, center = Offset(cx, crownY - 14f * u))
            scope.drawCircle(blue, radius = 2.2f * u, center = Offset(cx - 14f * u, crownY - 11f * u))
            scope.drawCircle(blue, radius = 2.2f * u, center = Offset(cx + 14f * u, crownY - 11f * u))
            // This band is 4u tall, centered on crownY, and covers the crown's flat bottom edge.
            scope.drawRoundRect(amber, topLeft = Offset(cx - hw, crownY - 2f * u), size = Size(hw * 2f, 4f * u), cornerRadius = CornerRadius(u))
            // medal
            val medalY = topY + 56f * u
            // The ribbon lines are drawn after the medal circles, so they cross over the gold and
            // ruby down to the medal's center.
            scope.drawCircle(gold, radius = 6f * u, center = Offset(cx, medalY))
            scope.drawCircle(ruby, radius = 3f * u, center = Offset(cx, medalY))
            scope.drawLine(amber, start = Offset(cx - 6f * u, topY + 46f * u), end = Offset(cx, medalY), strokeWidth = 2f * u)
            scope.drawLine(amber, start = Offset(cx + 6f * u, topY + 46f * u), end = Offset(cx, medalY), strokeWidth = 2f * u)
        }
        // The ULTIMATE stage layers a glow, then wings, then a crown, then sparkles; each later
        // layer paints over the ones before it.
        PetStageLevel.ULTIMATE -> {
            // hào quang + thiên sứ (cánh 2 bên) + mũ thánh vàng
            val glow = listOf(gold.copy(alpha = 0.45f), Color(0xFFFF9800).copy(alpha = 0.2f), Color.Transparent)
            // The gradient and the circle share a center and a 60u radius, so the fade reaches
            // transparent exactly at the circle's rim, 120u across and wider than the 100-unit
            // grid.
            scope.drawCircle(
                brush = Brush.radialGradient(colors = glow, center = Offset(cx, topY + 25f * u), radius = 60f * u),
                radius = 60f * u,
                center = Offset(cx, topY + 25f * u),
            )
            // thiên sứ mini: 2 cánh trắng vàng giang ra 2 bên
            listOf(-1f, 1f).forEach { side ->
                val wing = Path().apply {
                    // side flips every x offset, so one path recipe gives mirrored wings; close()
                    // draws a straight edge from the tip back to the root, 15u from center.
                    moveTo(cx + side * 15f * u, topY + 20f * u)
                    cubicTo(cx + side * 48f * u, topY - 18f * u, cx + side * 60f * u, topY + 15f * u, cx + side * 22f * u, topY + 48f * u)
                    close()
                }
                // The translucent white fill comes first, then a gold outline 2.2u wide on top.
                scope.drawPath(wing, Color.White.copy(alpha = 0.9f))
                scope.drawPath(wing, gold, style = Stroke(width = 2.2f * u))
            }
            // mũ thánh vàng chói
            val crownY = topY - 22f * u
            // This uses the same crown recipe as ADULT but wider (hw 22u against 18u), 22u tall at
            // the center tip and raised 4u higher.
            val hw = 22f * u
            val crown = Path().apply {
                moveTo(cx - hw, crownY)
                lineTo(cx - hw, crownY - 16f * u)
                lineTo(cx - 11f * u, crownY - 7f * u)
                lineTo(cx, crownY - 22f * u)
                lineTo(cx + 11f * u, crownY - 7f * u)
                lineTo(cx + hw, crownY - 16f * u)
                lineTo(cx + hw, crownY)
                close()
            }
            scope.drawPath(crown, gold)
            scope.drawPath(crown, amber, style = Stroke(width = 2f * u))
            // These gems are larger than the ADULT ones and use green side stones, placed just
            // under the side tips.
            scope.drawCircle(ruby, radius = 3.8f * u, center = Offset(cx, crownY - 17f * u))
            scope.drawCircle(Color(0xFF00E676), radius = 2.8f * u, center = Offset(cx - 16f * u, crownY - 13f * u))
            scope.drawCircle(Color(0xFF00E676), radius = 2.8f * u, center = Offset(cx + 16f * u, crownY - 13f * u))
            // This band is 5u tall around crownY and hides the crown's base line.
            scope.drawRoundRect(amber, topLeft = Offset(cx - hw, crownY - 3f * u), size = Size(hw * 2f, 5f * u), cornerRadius = CornerRadius(1.5f * u))
            // sao lấp lánh quanh đầu
            scope.drawCircle(Color.White, radius = 3f * u, center = Offset(cx - 36f * u, topY - 10f * u))
            // The four sparkles use fixed, uneven offsets and are not mirrored, so the pattern is
            // lopsided on purpose.
            scope.drawCircle(gold, radius = 3.5f * u, center = Offset(cx + 36f * u, topY - 5f * u))
            scope.drawCircle(blue, radius = 2.5f * u, center = Offset(cx - 40f * u, topY + 30f * u))
            scope.drawCircle(gold, radius = 3f * u, center = Offset(cx + 42f * u, topY + 25f * u))
        }
    }
}

// Companion creatures drawn with Compose Canvas
@Composable
fun FunMascotArtwork(
    kind: MascotKind,
    modifier: Modifier = Modifier,
    mood: CompanionMood = CompanionMood.IDLE,
    onTap: () -> Unit = {},
    interactive: Boolean = true,
    animateMood: Boolean = true,
    animated: Boolean = true,
) {
    // Static drawing when animation is off
    if (!animated) {
        // The static path still respects interactive but only calls onTap, with no pop scale and
        // no ripple.
        val staticModifier =
            if (interactive) {
                modifier.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onTap)
            } else {
                modifier
            }
        // blink is fixed at false, so a static mascot always has its eyes open.
        Canvas(staticModifier) { drawMascot(kind, mood, blink = false) }
        // Returning here skips creating the transition, blink loop and pop state below.
        return
    }
    // A single infinite transition drives three separate loops; each reverses, so its value sweeps
    // back and forth instead of jumping.
    val transition = rememberInfiniteTransition(label = "mascot")
    // Each sweep from 0 to 1 takes 1800 ms, so one full in-and-out breath lasts 3.6 s.
    val breath by transition.animateFloat(
        0f,
        1f,
        infiniteRepeatable(tween(1800, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "breath",
    )
    // Hop: bigger while celebrating
    val hop by transition.animateFloat(
        0f,
        1f,
        infiniteRepeatable(tween(720, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "hop",
    )
    // Gentle side-to-side sway
    val sway by transition.animateFloat(
        -1f,
        1f,
        infiniteRepeatable(tween(1450, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "sway",
    )
    // Blink every 2.6s for 140ms
    var blink by remember { mutableStateOf(false) }
    // Keyed on Unit, the loop starts once and is cancelled when the composable leaves; one cycle
    // is a 2600 ms wait plus 140 ms closed, 2.74 s in all.
    LaunchedEffect(Unit) {
        while (true) {
            delay(2600)
            blink = true
            delay(140)
            blink = false
        }
    }
    // Pop when tapped
    var popped by remember { mutableStateOf(false) }
    // The scale springs toward 1.14 while popped and back to 1 afterwards; medium-bouncy damping
    // lets it overshoot before it settles.
    val popScale by animateFloatAsState(
        targetValue = if (popped) 1.14f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
        label = "pop",
    )
    // The scope is tied to this composition, so a pending pop reset is cancelled if the mascot
    // leaves the screen.
    val scope = rememberCoroutineScope()
    val tapModifier =
        if (interactive) {
            val interactionSource = remember { MutableInteractionSource() }
            // Remembered by onTap and scope, so the click handler keeps the same identity across
            // recompositions and is rebuilt only when one of those changes.
            val tap = remember<() -> Unit>(onTap, scope) {
                {
                    onTap()
                    // The caller's onTap runs first, then popped stays true for 180 ms, which is
                    // long enough for the spring to head toward 1.14 before it is released.
                    scope.launch {
                        popped = true
                        delay(180)
                        popped = false
                    }
                }
            }
            // indication is null, so there is no ripple; the only visible feedback is the pop
            // scale.
            Modifier.clickable(interactionSource = interactionSource, indication = null, onClick = tap)
        } else {
            Modifier
        }
    Canvas(
        modifier
            .then(tapModifier)
            .graphicsLayer {
                // pivot at the feet so breathing and sway start from the ground
                transformOrigin = TransformOrigin(0.5f, 1f)
                // Breath narrows the width by up to 2.5% while raising the height by up to 4%; at
                // breath = 1 with no pop, scaleX = 0.975 and scaleY = 1.04.
                scaleX = popScale * (1f - breath * 0.025f)
                scaleY = popScale * (1f + breath * 0.04f)
                // sway runs from -1 to 1, which gives a tilt of at most 3.5 degrees either way
                // around the pivot at the feet.
                rotationZ = sway * 3.5f
                // The lift is up to 16 dp when celebrating with animateMood set and 5 dp
                // otherwise; multiplying by density turns dp into the pixels translationY expects,
                // so 16 dp at density 3 is 48 px.
                translationY = (if (animateMood && mood == CompanionMood.CELEBRATE) -hop * 16f else -hop * 5f) * density
            },
    ) {
        // The draw block reads blink, so each change of the blink state redraws the face.
        drawMascot(kind, mood, blink)
    }
}

/**
 * Draws one creature on the 100-unit grid; the ground shadow comes first so every creature stands
 * on top of it.
 */
private fun DrawScope.drawMascot(
    kind: MascotKind,
    mood: CompanionMood,
    blink: Boolean,
) {
    // u turns grid units into pixels through the shorter side; on a 300 by 200 canvas, u = 2 and
    // the grid fills a 200 px square at the top left.
    val u = size.minDimension / 100f
    // The shadow runs from grid x 24 to 76 and y 92 to 99, under the feet of every kind.
    drawOval(
        Color.Black.copy(alpha = 0.12f),
        Offset(24f * u, 92f * u),
        Size(52f * u, 7f * u),
    )
    // This when dispatches to one creature routine per kind and has no default, so every kind
    // needs a branch here.
    when (kind) {
        MascotKind.Ghost -> drawGhost(u, mood, blink)
        MascotKind.Cactus -> drawCactus(u, mood, blink)
        MascotKind.Coffee -> drawCoffee(u, mood, blink)
        MascotKind.Pickle -> drawPickle(u, mood, blink)
        MascotKind.Toast -> drawToast(u, mood, blink)
        MascotKind.Axolotl -> drawAxolotl(u, mood, blink)
        MascotKind.Robot -> drawRobot(u, mood, blink)
        MascotKind.Dragon -> drawDragon(u, mood, blink)
        MascotKind.Octopus -> drawOctopus(u, mood, blink)
    }
}

// ---- helpers ----

private fun DrawScope.blobU(
    u: Float,
    l: Float,
    t: Float,
    r: Float,
    b: Float,
    c: Float,
    fill: Color,
    line: Color? = null,
    lw: Float = 2.2f,
) {
    // l, t, r and b are the edges in grid units; the rect starts at (l, t), measures (r − l) by (b
    // − t), and has its corner radius c scaled by u like the rest.
    drawRoundRect(
        fill,
        Offset(l * u, t * u),
        Size((r - l) * u, (b - t) * u),
        CornerRadius(c * u),
    )
    // The outline is drawn only when line is given, over the fill, with a stroke width of lw grid
    // units.
    if (line != null) {
        drawRoundRect(
            line,
            Offset(l * u, t * u),
            Size((r - l) * u, (b - t) * u),
            CornerRadius(c * u),
            style = Stroke(lw * u),
        )
    }
}

/**
 * cx and cy come in as pixels, while the offsets inside are grid units times u; w widens or
 * narrows only the horizontal spacing of eyes, blush and tear.
 */
private fun DrawScope.drawFace(
    cx: Float,
    cy: Float,
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
    // w = how far apart the eyes sit; eyes = false leaves the eyes out
    w: Float = 1f,
    eyes: Boolean = true,
) {
    // Ink eyes, mood-dependent mouth, blush when happy or celebrating
    val ink = Color(0xFF2B2B3A)
    // With eyes false, only the blush and mouth are drawn, so the creature can supply its own
    // eyes.
    if (eyes) {
        listOf(-1f, 1f).forEach { side ->
            val ex = cx + side * 12f * u * w
            // CELEBRATE comes before blink, so celebrating eyes stay as happy arcs and never
            // blink; blink in turn replaces the round eyes.
            when {
                // In Compose, angles run clockwise from 3 o'clock, so a sweep from 200° to 340°
                // traces the top of the oval, a closed happy eye.
                mood == CompanionMood.CELEBRATE ->
                    drawArc(
                        ink,
                        200f,
                        140f,
                        false,
                        Offset(ex - 5f * u, cy - 3f * u),
                        Size(10f * u, 9f * u),
                        style = Stroke(2.6f * u, cap = StrokeCap.Round),
                    )
                blink -> drawLine(ink, Offset(ex - 4.5f * u, cy), Offset(ex + 4.5f * u, cy), 2.6f * u, StrokeCap.Round)
                else -> {
                    drawCircle(ink, 4.6f * u, Offset(ex, cy))
                    // The catchlight sits up and to the right of each pupil and is drawn after it
                    // so it stays visible.
                    drawCircle(Color.White, 1.5f * u, Offset(ex + 1.5f * u, cy - 1.6f * u)) // tiny catchlight
                }
            }
        }
    }
    // The blush sits ±21 grid units times w from center; for the robot's w of 0.78 that is about
    // ±16.4.
    if (mood == CompanionMood.HAPPY || mood == CompanionMood.CELEBRATE) {
        listOf(-21f, 21f).forEach { dx ->
            drawCircle(
                Color(0xFFFF8FA3).copy(alpha = 0.55f),
                radius = 4.2f * u,
                center = Offset(cx + dx * u * w, cy + 8f * u),
            )
        }
    }
    // Every mood not matched above, IDLE included, falls to the neutral mouth in the else branch.
    when (mood) {
        CompanionMood.SAD -> {
            // This reuses the upper-arc angles of the celebrating eyes, so the curve bows upward
            // into a frown.
            drawArc(
                ink,
                200f,
                140f,
                false,
                Offset(cx - 8f * u, cy + 11f * u),
                Size(16f * u, 11f * u),
                style = Stroke(2.6f * u, cap = StrokeCap.Round),
            )
            // The tear sits 16 units times w to the right of center, next to the mouth, on one
            // side only.
            drawCircle(Color(0xFF7FC8FF), 2.6f * u, Offset(cx + 16f * u * w, cy + 9f * u))
        }
        CompanionMood.CELEBRATE -> {
            // useCenter = true fills the bottom half of the oval as an open mouth, and the smaller
            // pink arc drawn after it is the tongue inside.
            drawArc(ink, 0f, 180f, true, Offset(cx - 9f * u, cy + 5f * u), Size(18f * u, 17f * u)) // big open mouth
            drawArc(Color(0xFFFF8FA3), 20f, 140f, true, Offset(cx - 5f * u, cy + 13f * u), Size(10f * u, 8f * u))
        }
        // The sweep from 20° to 160° covers the bottom of the oval, so the stroke reads as a
        // smile.
        CompanionMood.HAPPY -> drawArc(
            ink,
            20f,
            140f,
            false,
            Offset(cx - 10f * u, cy + 3f * u),
            Size(20f * u, 14f * u),
            style = Stroke(2.8f * u, cap = StrokeCap.Round),
        )
        else ->
            // default idle: little neutral mouth
            drawArc(
                ink,
                30f,
                120f,
                false,
                Offset(cx - 7f * u, cy + 6f * u),
                Size(14f * u, 9f * u),
                style = Stroke(2.6f * u, cap = StrokeCap.Round),
            )
    }
}

// ---- creatures ----

private fun DrawScope.drawAxolotl(
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
) {
    // dp is the darker outline shade used for both the gills and the blob edges.
    val pink = Color(0xFFFFAFD0)
    val dp = Color(0xFFD94E8A)
    // s mirrors the gills to both sides; on the right, i = 2 runs from (73, 58) to (93, 56), so
    // lower gills start lower and fan out wider.
    listOf(-1, 1).forEach { s ->
        (0..2).forEach { i ->
            drawLine(
                dp,
                Offset((50 + s * 23) * u, (42 + i * 8) * u),
                Offset((50 + (37 + i * 3) * s) * u, (22 + i * 17) * u),
                8f * u,
                StrokeCap.Round,
            )
        }
    }
    // The body blob is drawn before the head blob, so the head covers the join.
    blobU(u, 33f, 54f, 68f, 90f, 17f, pink, dp)
    blobU(u, 22f, 24f, 78f, 73f, 22f, pink, dp)
    drawFace(50f * u, 43f * u, u, mood, blink)
    // These two circles sit above and to the right of the head, clear of the head blob, which ends
    // at x 78.
    drawCircle(Color(0xFFA5E7FF), 5f * u, Offset(82f * u, 13f * u))
    drawCircle(Color(0xFFA5E7FF), 3f * u, Offset(93f * u, 22f * u))
}

private fun DrawScope.drawRobot(
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
) {
    val body = Color(0xFF669DE0)
    val line = Color(0xFF28457A)
    // The antenna stem is drawn before the head blob, so its lower end is hidden behind the head;
    // the ball caps its top.
    drawLine(line, Offset(50f * u, 25f * u), Offset(50f * u, 10f * u), 4f * u, StrokeCap.Round)
    drawCircle(Color(0xFFFFD46A), 6f * u, Offset(50f * u, 9f * u))
    // The two arm blobs come before the body and head, so those cover the inner ends of the arms.
    blobU(u, 11f, 39f, 29f, 60f, 7f, body, line)
    blobU(u, 71f, 39f, 89f, 60f, 7f, body, line)
    blobU(u, 32f, 62f, 68f, 90f, 8f, body, line)
    blobU(u, 20f, 23f, 80f, 70f, 12f, body, line)
    // The screen has no outline and is inset 6 to 8 units from the head's edges.
    blobU(u, 26f, 31f, 74f, 63f, 10f, Color(0xFFCBFAE8))
    // With w = 0.78 the eyes sit ±9.36 units from center, well inside the screen, which runs from
    // 26 to 74.
    drawFace(50f * u, 43f * u, u, mood, blink, w = 0.78f)
    // This dot on the body blob is drawn after the face and below it.
    drawCircle(Color(0xFFFFD46A), 4f * u, Offset(50f * u, 79f * u))
}

private fun DrawScope.drawDragon(
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
) {
    val body = Color(0xFF82D99A)
    val line = Color(0xFF286846)
    // For each side, a triangular wing is drawn first and then a horn line, both before the body,
    // so the body hides their roots.
    listOf(-1, 1).forEach { s ->
        val wing =
            Path().apply {
                moveTo((50 + s * 19) * u, 56f * u)
                lineTo((50 + s * 40) * u, 38f * u)
                lineTo((50 + s * 34) * u, 73f * u)
                close()
            }
        drawPath(wing, Color(0xFFFFBD73))
        drawPath(wing, line, style = Stroke(2f * u, join = StrokeJoin.Round))
        drawLine(
            line,
            Offset((50 + s * 17) * u, 30f * u),
            Offset((50 + s * 23) * u, 13f * u),
            7f * u,
            StrokeCap.Round,
        )
    }
    // The body is drawn before the head; the head overlaps it from y 42 to 69.
    blobU(u, 29f, 42f, 71f, 89f, 19f, body, line)
    blobU(u, 23f, 23f, 77f, 69f, 20f, body, line)
    drawFace(50f * u, 41f * u, u, mood, blink, w = 0.85f)
    // Only CELEBRATE adds the two puffs off to the upper right.
    if (mood == CompanionMood.CELEBRATE) {
        drawCircle(Color(0xFFFFA23A), 4f * u, Offset(88f * u, 35f * u))
        drawCircle(Color(0xFFFFCEAB), 3f * u, Offset(94f * u, 24f * u))
    }
}

private fun DrawScope.drawOctopus(
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
) {
    // dp is the darker shade, used both as the tentacle edge and as the head's outline.
    val body = Color(0xFFB68BEA)
    val dp = Color(0xFF774DA7)
    (0..7).forEach { i ->
        val x = (13f + i * 10.5f) * u
        // Eight tips are spaced 10.5 apart from x 13 to 86.5; even i bends via y 72 to a tip at
        // 87, and odd i via y 80 to a tip at 80, so the lengths alternate.
        val tent =
            Path().apply {
                moveTo(50f * u, 59f * u)
                quadraticBezierTo(x, (72 + (i % 2) * 8) * u, x, (87 - (i % 2) * 7) * u)
            }
        // Each tentacle is stroked twice, first dark and 11u wide, then in the body color 7u wide,
        // which leaves a 2u rim on each side.
        drawPath(tent, dp, style = Stroke(11f * u, cap = StrokeCap.Round))
        drawPath(tent, body, style = Stroke(7f * u, cap = StrokeCap.Round))
    }
    // The head is drawn last of the shapes and covers all eight tentacle roots at (50, 59).
    blobU(u, 22f, 19f, 78f, 76f, 27f, body, dp)
    drawFace(50f * u, 43f * u, u, mood, blink)
}

private fun DrawScope.drawGhost(
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
) {
    // The path is a half circle over (50, 42) with radius 30, a straight right side down to 88,
    // then three quadratic bumps making a wavy hem back to x 20.
    val body = Path().apply {
        moveTo(20f * u, 42f * u)
        // The 180° sweep from 180° goes clockwise through the top, from the left edge to the right
        // edge.
        arcTo(Rect(20f * u, 12f * u, 80f * u, 72f * u), 180f, 180f, false)
        lineTo(80f * u, 88f * u)
        quadraticBezierTo(70f * u, 100f * u, 60f * u, 88f * u)
        quadraticBezierTo(50f * u, 76f * u, 40f * u, 88f * u)
        quadraticBezierTo(30f * u, 100f * u, 20f * u, 88f * u)
        close()
    }
    drawPath(body, Color(0xFFF6F3FF)) // soft white ghost
    // Round joins keep the outline smooth where the straight side meets the hem curves.
    drawPath(body, Color(0xFF9C8CE0), style = Stroke(2.4f * u, join = StrokeJoin.Round))
    val tieColor = Color(0xFFFF6F61)
    // The small knot blob at y 63 to 70 meets the top of the tie shape below it at y 70.
    blobU(u, 45f, 63f, 55f, 70f, 2f, tieColor)
    // The tie is a five-point shape that widens from 6 to 12 units and ends in a point at y 86.
    val tie = Path().apply {
        moveTo(47f * u, 70f * u)
        lineTo(53f * u, 70f * u)
        lineTo(56f * u, 82f * u)
        lineTo(50f * u, 86f * u)
        lineTo(44f * u, 82f * u)
        close()
    }
    drawPath(tie, tieColor)
    // The face is drawn last, so it sits above the body fill.
    drawFace(50f * u, 42f * u, u, mood, blink)
}

private fun DrawScope.drawCactus(
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
) {
    val green = Color(0xFF4CAF7A)
    val gd = Color(0xFF2E7D55)
    // Each arm is two blobs, one across and one upright, that form an L; both arms come before the
    // trunk so it covers the joins.
    blobU(u, 17f, 50f, 40f, 61f, 5.5f, green, gd)
    blobU(u, 17f, 34f, 29f, 61f, 6f, green, gd)
    blobU(u, 60f, 42f, 83f, 53f, 5.5f, green, gd)
    blobU(u, 71f, 26f, 83f, 53f, 6f, green, gd)
    blobU(u, 35f, 20f, 65f, 88f, 15f, green, gd)
    // The yellow center is drawn on top of the pink flower at the same point.
    drawCircle(Color(0xFFFF8FB1), 6f * u, Offset(50f * u, 17f * u))
    drawCircle(Color(0xFFFFE066), 2.6f * u, Offset(50f * u, 17f * u))
    // Each pair is the start of a short white spine that runs 3 units right and 3 up.
    listOf(40f to 36f, 58f to 44f, 42f to 74f, 59f to 70f).forEach { (x, y) ->
        drawLine(
            Color.White.copy(alpha = 0.8f),
            Offset(x * u, y * u),
            Offset((x + 3f) * u, (y - 3f) * u),
            1.6f * u,
            StrokeCap.Round,
        )
    }
    // The pot is a trapezoid, 38 units wide at y 86 and 28 at the bottom edge.
    val pot = Path().apply {
        moveTo(31f * u, 86f * u)
        lineTo(69f * u, 86f * u)
        lineTo(64f * u, 100f * u)
        lineTo(36f * u, 100f * u)
        close()
    }
    drawPath(pot, Color(0xFFD9825B))
    // The rim is drawn after both the pot and the trunk, so it covers the trunk's base.
    blobU(u, 28f, 80f, 72f, 88f, 3f, Color(0xFFE59A73), Color(0xFFB8643F))
    val dk = Color(0xFF1E1E2C)
    // Two dark lenses, a bridge and two white glints take the place of eyes; that is why drawFace
    // is called below with eyes = false.
    blobU(u, 36f, 44f, 48.5f, 54f, 3f, dk)
    blobU(u, 51.5f, 44f, 64f, 54f, 3f, dk)
    drawLine(dk, Offset(48f * u, 47f * u), Offset(52f * u, 47f * u), 2f * u, StrokeCap.Round)
    drawLine(Color.White.copy(alpha = 0.7f), Offset(38f * u, 46f * u), Offset(41f * u, 46f * u), 1.4f * u, StrokeCap.Round)
    drawLine(Color.White.copy(alpha = 0.7f), Offset(53.5f * u, 46f * u), Offset(56.5f * u, 46f * u), 1.4f * u, StrokeCap.Round)
    // w = 0.62 pulls the blush and the tear inward, close to the lens area.
    drawFace(50f * u, 50f * u, u, mood, blink, w = 0.62f, eyes = false)
}

private fun DrawScope.drawCoffee(
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
) {
    val cup = Color(0xFF8D5A2B)
    // steam
    listOf(38f, 47f, 56f).forEach { x ->
        val s =
            Path().apply {
                // Each steam curve rises from y 26 to 7, swinging 5 units left and then right of
                // its start x.
                moveTo(x * u, 26f * u)
                cubicTo((x - 5) * u, 20f * u, (x + 5) * u, 14f * u, x * u, 7f * u)
            }
        drawPath(s, Color(0xFF9E9E9E).copy(alpha = 0.55f), style = Stroke(2.6f * u, cap = StrokeCap.Round))
    }
    // The saucer is drawn first, so the cup sits on it.
    drawOval(Color(0xFFE6CFA8), Offset(14f * u, 85f * u), Size(66f * u, 11f * u)) // saucer
    // The arc runs from −90° to 90°, the right half of a circle, and forms the handle; the cup
    // body drawn next covers its inner end.
    drawArc(
        cup,
        -90f,
        180f,
        false,
        Offset(58f * u, 46f * u),
        Size(26f * u, 26f * u),
        style = Stroke(6f * u, cap = StrokeCap.Round),
    ) // handle
    blobU(u, 24f, 36f, 70f, 88f, 16f, Color(0xFFFFF3E0), cup)
    // The dark oval is the coffee's surface; the lighter, smaller oval on top adds a shine.
    drawOval(Color(0xFF7B4B2A), Offset(26f * u, 31f * u), Size(42f * u, 12f * u))
    drawOval(Color(0xFFA06A3D), Offset(32f * u, 33f * u), Size(18f * u, 5f * u))
    // The face is centered at x 47 and not 50, with w = 0.9.
    drawFace(47f * u, 62f * u, u, mood, blink, w = 0.9f)
}

private fun DrawScope.drawPickle(
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
) {
    val green = Color(0xFF8BC34A)
    val gd = Color(0xFF558B2F)
    // The two arms are drawn before the body, so their inner ends are hidden; the left one points
    // down and the right one up.
    drawLine(gd, Offset(30f * u, 58f * u), Offset(19f * u, 67f * u), 4.5f * u, StrokeCap.Round)
    drawLine(gd, Offset(70f * u, 58f * u), Offset(81f * u, 49f * u), 4.5f * u, StrokeCap.Round)
    blobU(u, 30f, 22f, 70f, 94f, 20f, green, gd)
    // Dark dots at fixed points give the body its bumps.
    listOf(38f to 40f, 62f to 48f, 40f to 72f, 60f to 80f, 46f to 31f).forEach { (x, y) ->
        drawCircle(
            gd.copy(alpha = 0.55f),
            2f * u,
            Offset(x * u, y * u),
        )
    }
    // The taller blob and the wider brim under it make a hat, drawn after the body so it covers
    // the top.
    blobU(u, 35f, 4f, 65f, 17f, 8f, Color(0xFF1F3A5F))
    blobU(u, 27f, 15f, 73f, 23f, 4f, Color(0xFF1F3A5F))
    // A yellow dot on the hat and a yellow line across the brim are drawn last, over the hat.
    drawCircle(Color(0xFFFFD54F), 3f * u, Offset(50f * u, 10.5f * u))
    drawLine(Color(0xFFFFD54F), Offset(30f * u, 19f * u), Offset(70f * u, 19f * u), 1.4f * u, StrokeCap.Round)
    drawFace(50f * u, 54f * u, u, mood, blink, w = 0.8f)
}

private fun DrawScope.drawToast(
    u: Float,
    mood: CompanionMood,
    blink: Boolean,
) {
    val crust = Color(0xFFD9954B)
    val cd = Color(0xFFA96A2B)
    val inner = Color(0xFFFFE2A8)
    // Two crust circles at the top form the bread's rounded crown over the body blob drawn next.
    drawCircle(crust, 17f * u, Offset(36f * u, 35f * u))
    drawCircle(crust, 17f * u, Offset(64f * u, 35f * u))
    blobU(u, 22f, 35f, 78f, 92f, 14f, crust, cd)
    // The inner circles and blob are drawn 5 or 6 units inside the crust, so an even edge of crust
    // shows all round.
    drawCircle(inner, 12f * u, Offset(36f * u, 36f * u))
    drawCircle(inner, 12f * u, Offset(64f * u, 36f * u))
    blobU(u, 28f, 36f, 72f, 86f, 10f, inner)
    // The butter pat gets its own thinner outline width of 1.4.
    blobU(u, 56f, 36f, 70f, 45f, 3f, Color(0xFFFFEE58), Color(0xFFE0C200), 1.4f) // butter on top
    // The drop is drawn only for IDLE; every other mood leaves it out.
    if (mood == CompanionMood.IDLE) drawCircle(Color(0xFF7FC8FF), 3f * u, Offset(78f * u, 48f * u)) // small drop beside the toast when idle
    drawFace(50f * u, 62f * u, u, mood, blink)
}

/**
 * Sets the flag, suspends 160 ms, then clears it, so it must run in a coroutine; if that coroutine
 * is cancelled during the delay, the flag stays true.
 */
private suspend fun flashPop(flag: MutableState<Boolean>) {
    flag.value = true
    delay(160)
    flag.value = false
}
