/*
 * Draws an animated learning companion, handing one pet id to NovaArtwork and drawing every other
 * pet from simple shapes in a 180x180 design space scaled to the canvas. One infinite transition
 * supplies continuous breath, twinkle and sway values. Two Animatables, eye openness and bounce,
 * are driven by coroutines in LaunchedEffects keyed on mood, pet id and tap count. A celebrate
 * flag that both the mood effect and the tap effect write, together with the mood itself, feeds
 * cheerProgress. Each per-pet draw function passes cheerProgress to face, and each draws body
 * shapes first, then the face, then features on top, so call order sets the layering.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.domain.model.LearningPet
import com.caldelia.englishopenjob.domain.model.LearningPets
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Mascotas kawaii dibujadas en un lienzo de 180x180. "Vivas" en varias capas:
 * respiración, balanceo, salto y parpadeo aleatorio. Al tocar reaccionan con
 * salto + cara contenta. Las expresiones (IDLE/HAPPY/SAD/CELEBRATE) se
 * reflejan en ojos, boca y salto; CELEBRATE añade confeti.
 */
@Composable
fun CompanionArtwork(
    pet: LearningPet,
    modifier: Modifier = Modifier,
    animated: Boolean = true,
    reactToTap: Boolean = true,
    mood: CompanionMood = CompanionMood.IDLE,
    animateMood: Boolean = true,
    onTap: (() -> Unit)? = null,
) {
    // NOVA tiene su propia ilustración; celebra tanto con HAPPY como con CELEBRATE.
    if (pet.id == LearningPets.nova.id) {
        // The Nova path attaches a tap handler without ripple only when onTap is given and
        // forwards reactToTap unchanged. Mood reaches it only as a boolean.
        val novaModifier = if (onTap != null) modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
        ) { onTap() } else modifier
        NovaArtwork(
            novaModifier,
            animated,
            reactToTap,
            mood == CompanionMood.HAPPY || mood == CompanionMood.CELEBRATE,
        )
        return
    }

    // Theme colour for the backdrop disc behind every drawn pet.
    val mist = MaterialTheme.colorScheme.surfaceContainerHigh
    val idle = rememberInfiniteTransition(label = "petIdle")
    // Breath runs from 0 to 1 over 1700 ms and back. It lifts the layer by up to 5 dp and also
    // stretches the body vertically inside the canvas.
    val breath by idle.animateFloat(0f, 1f, infiniteRepeatable(tween(1700, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "petBreath")
    // Despite its name, this value never closes the eyes. It only pulses the sparkles and moves
    // the confetti.
    val blink by idle.animateFloat(0f, 1f, infiniteRepeatable(tween(1400, easing = LinearEasing), RepeatMode.Reverse), label = "petTwinkle")
    // Rotation in degrees for the whole layer, swinging between -2.5 and 2.5.
    val sway by idle.animateFloat(-2.5f, 2.5f, infiniteRepeatable(tween(2100, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "petSway")

    // A value of 1 means fully open. The blink loop dips it to 0.08, the same floor that face
    // clamps to.
    val eyeOpen = remember { Animatable(1f) }
    // Bounce is measured in design units, and positive values raise the pet. SAD uses -4, which
    // lowers the pet and widens the shadow to 1 - (-4)/60, about 1.07.
    val bounce = remember { Animatable(0f) }
    val celebrate = remember { mutableStateOf(false) }
    // Serves only as the key of the tap effect. It starts at 0 so the first composition does not
    // trigger a reaction.
    val tapCount = remember { mutableStateOf(0) }
    // cheer pasa a 1 en 180 ms cuando la mascota está contenta (tap o humor).
    val cheerProgress by animateFloatAsState(
        targetValue = if (celebrate.value || mood == CompanionMood.HAPPY || mood == CompanionMood.CELEBRATE) 1f else 0f,
        animationSpec = tween(180),
        label = "petCheer",
    )

    // Reacciona a cambios de humor salvo que animateMood sea false.
    LaunchedEffect(mood, animateMood) {
        // With animateMood false, the pet snaps to rest and the flag clears. cheerProgress still
        // follows HAPPY or CELEBRATE, so the face keeps smiling without the jump.
        if (!animateMood) { bounce.snapTo(0f); celebrate.value = false; return@LaunchedEffect }
        when (mood) {
            CompanionMood.CELEBRATE -> {
                celebrate.value = true
                // The pet rises 24 units in 180 ms, then a spring with damping 0.5 brings it back,
                // overshooting below zero briefly. The flag stays set for 1200 ms after landing.
                bounce.animateTo(24f, tween(180, easing = FastOutSlowInEasing))
                bounce.animateTo(0f, spring(dampingRatio = 0.5f, stiffness = 1500f))
                delay(1200); celebrate.value = false
            }
            CompanionMood.HAPPY -> {
                celebrate.value = true
                bounce.animateTo(16f, tween(160, easing = FastOutSlowInEasing))
                bounce.animateTo(0f, spring(dampingRatio = 0.5f, stiffness = 1500f))
                delay(900); celebrate.value = false
            }
            // Keying on mood means a new mood cancels this sequence midway, leaving bounce
            // wherever it stopped until the next animation moves it.
            CompanionMood.SAD -> { celebrate.value = false; bounce.animateTo(-4f, tween(200)); delay(1000); bounce.animateTo(0f, tween(300)) }
            CompanionMood.IDLE -> Unit
        }
    }

    if (animated) {
        // Keyed on pet.id, so switching pets restarts the loop. When animated is false the loop
        // never runs and the eyes stay at their last value.
        LaunchedEffect(pet.id) {
            while (true) {
                // Waits a random 2200 to 4199 ms, because the upper bound is exclusive. The eye
                // then closes in 70 ms and reopens in 110 ms.
                delay(Random.nextLong(2200, 4200))
                eyeOpen.animateTo(0.08f, tween(70))
                eyeOpen.animateTo(1f, tween(110))
            }
        }
    }

    // Each tap changes the key, which cancels any running reaction and restarts from the current
    // bounce value.
    LaunchedEffect(tapCount.value) {
        if (tapCount.value <= 0) return@LaunchedEffect
        celebrate.value = true
        bounce.animateTo(18f, tween(160, easing = FastOutSlowInEasing))
        bounce.animateTo(0f, spring(dampingRatio = 0.5f, stiffness = 1500f))
        delay(800)
        celebrate.value = false
    }

    // For non-Nova pets onTap fires only here, so with reactToTap false it is never called.
    val tap = if (reactToTap) Modifier.clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null
    ) { tapCount.value += 1; onTap?.invoke() } else Modifier
    // The layer moves the hit area along with the drawing. Its lift is converted to pixels through
    // density, while the canvas adds its own breath lift in design units.
    val canvas = modifier
        .graphicsLayer {
            if (animated) {
                rotationZ = sway
                translationY = -breath * 5f * density
            }
        }
        .then(tap)
        .semantics { contentDescription = "${pet.name}, tu compañero de aprendizaje" }

    Canvas(modifier = canvas) {
        val jump = bounce.value
        val lift = if (animated) breath * 5f else 0f
        val sad = mood == CompanionMood.SAD
        val confetti = animateMood && mood == CompanionMood.CELEBRATE
        // Diseño en coordenadas 0..180 escaladas al tamaño del lienzo.
        scale(size.width / 180f, size.height / 180f, pivot = Offset.Zero) {
            drawCircle(mist, 77f, Offset(90f, 93f))
            // sombra que se estrecha mientras la mascota salta
            scale(1f - jump / 60f, 1f, pivot = Offset(93f, 157.5f)) {
                drawOval(Ink.copy(alpha = 0.15f), Offset(45f, 151f), Size(96f, 13f))
            }
            translate(top = -jump - lift) {
                val squash = if (animated) breath else 0f
                // At breath 1 the body is 0.988 wide and 1.03 tall. The pivot at y 156 keeps the
                // feet planted while the top stretches.
                scale(1f - squash * 0.012f, squash * 0.03f + 1f, pivot = Offset(90f, 156f)) {
                    // Any id not listed here, including unknown ones, is drawn as Milo.
                    when (pet.id) {
                        "bea" -> drawBea(eyeOpen.value, cheerProgress, sad)
                        "pip" -> drawPip(eyeOpen.value, cheerProgress, sad)
                        "lumen" -> drawLumen(eyeOpen.value, cheerProgress, sad)
                        "spark" -> drawSpark(eyeOpen.value, cheerProgress, sad)
                        else -> drawMilo(eyeOpen.value, cheerProgress, sad)
                    }
                }
            }
            if (animated) {
                // Alpha ranges from 0.45 to 0.85. The left sparkle's radius ranges from 4 to 6 and
                // the right one's from 3 to 4.
                val sparkle = Color.White.copy(alpha = blink * 0.4f + 0.45f)
                drawCircle(sparkle, blink * 2f + 4f, Offset(34f, 42f))
                drawCircle(sparkle, blink + 3f, Offset(148f, 48f))
            }
            // Confetti needs both CELEBRATE and animateMood. Each piece drifts up to 4 units as
            // blink cycles.
            if (confetti) {
                drawCircle(Color(0xFFFFC800), 5f, Offset(40f, blink * 4f + 25f))
                drawCircle(Color(0xFFFF4B4B), 4f, Offset(140f, 30f - blink * 4f))
                drawCircle(Color(0xFF58CC02), 4.5f, Offset(65f, blink * 2f + 15f))
                drawCircle(Color(0xFF29B6F6), 5f, Offset(115f, 18f - blink * 3f))
                drawCircle(Color(0xFFAB47BC), 3.5f, Offset(88f, blink * 3f + 10f))
            }
        }
    }
}

/** Tinta oscura para ojos y boca compartida por todas las mascotas. */
private val Ink = Color(0xFF182B2B)
/**
 * Blush colour for the cheek circles that face draws under every pet's eyes.
 */
private val Cheek = Color(0xFFFFB69E)

/**
 * The point (cx, cy) is the midpoint between the eyes, and eyeGap is the distance between the two
 * eye centres.
 */
private fun DrawScope.face(
    cx: Float,
    cy: Float,
    eyeOpen: Float,
    cheer: Float,
    eyeGap: Float = 28f,
    sad: Boolean = false,
) {
    // Happy features appear once cheerProgress passes 0.5, partway through its 180 ms tween, so
    // eyes and mouth switch together.
    if (cheer > 0.5f) { // ojos felices ^ ^ (HAPPY/CELEBRATE/tap)
        for (ex in listOf(cx - eyeGap / 2f, cx + eyeGap / 2f)) {
            // A 180-degree sweep starting at 180 degrees traces the top half of the box, giving an
            // upturned arch.
            drawArc(Ink, 180f, 180f, false, Offset(ex - 6f, cy - 6f), Size(12f, 10f), style = Stroke(3f, cap = StrokeCap.Round))
        }
    } else { // abiertos con parpadeo aleatorio
        // At the 0.08 floor the eye is 0.72 units tall, a slit. The highlight appears only above
        // 0.6, so it vanishes during a blink.
        val eyeH = eyeOpen.coerceIn(0.08f, 1f) * 9f
        for (ex in listOf(cx - eyeGap / 2f, cx + eyeGap / 2f)) {
            drawOval(Ink, Offset(ex - 4.5f, cy - eyeH / 2f), Size(9f, eyeH))
            if (eyeOpen > 0.6f) drawCircle(Color.White, 1.5f, Offset(ex + 1f, cy - 2f))
        }
    }
    // boca según expresión
    if (cheer > 0.5f) {
        // sonrisa abierta
        drawArc(Ink, 0f, 180f, true, Offset(cx - 12f, cy + 4f), Size(24f, 16f))
    } else if (sad) { // tristeza: ceño y llanto
        // The frown reuses the top-half arc from the happy eyes. A blue tear sits 9 units outside
        // the right eye.
        drawArc(Ink, 180f, 180f, false, Offset(cx - 9f, cy + 10f), Size(18f, 10f), style = Stroke(3f, cap = StrokeCap.Round))
        drawCircle(Color(0xFF42A5F5), 3.5f, Offset(cx + eyeGap / 2f + 9f, cy + 7f))
    } else { // IDLE: sonrisa dulce
        // The idle mouth is the lower half of the box, stroked rather than filled.
        drawArc(Ink, 0f, 180f, false, Offset(cx - 11f, cy + 5f), Size(22f, 12f),
            style = Stroke(3f, cap = StrokeCap.Round))
    }
    // mejillas
    drawCircle(Cheek, 6f, Offset(cx - 26f, cy + 10f))
    // Cheeks sit at a fixed 26 units from centre whatever eyeGap is.
    drawCircle(Cheek, 6f, Offset(cx + 26f, cy + 10f))
}

/**
 * The body and head are drawn first, then a pale face patch and two tufts. The face comes next,
 * and the beak is drawn last so it overlaps the mouth.
 */
private fun DrawScope.drawPip(eyeOpen: Float, cheer: Float, sad: Boolean = false) {
    val base = Color(0xFF58CC02)
    val accent = Color(0xFFE5FFD0)
    val beak = Color(0xFFFFC800)
    drawOval(base, Offset(48f, 78f), Size(84f, 78f))
    drawCircle(base, 46f, Offset(90f, 70f))
    drawCircle(accent, 30f, Offset(90f, 74f))
    drawOval(base, Offset(52f, 28f), Size(18f, 28f))
    drawOval(base, Offset(110f, 28f), Size(18f, 28f))
    face(90f, 72f, eyeOpen, cheer, 28f, sad)
    drawOval(beak, Offset(82f, 82f), Size(16f, 12f))
    drawCircle(Color(0xFFFF4B4B), 6f, Offset(90f, 118f))
}

/**
 * The oval at x 118 to 160 sticks out to the right of the body. The dark nose is drawn after the
 * face.
 */
private fun DrawScope.drawLumen(eyeOpen: Float, cheer: Float, sad: Boolean = false) {
    val base = Color(0xFFE86A17)
    val accent = Color(0xFFFFF3D6)
    drawOval(base, Offset(50f, 80f), Size(80f, 72f))
    drawCircle(base, 42f, Offset(90f, 72f))
    drawCircle(accent, 26f, Offset(90f, 80f))
    drawOval(base, Offset(58f, 30f), Size(22f, 36f))
    drawOval(base, Offset(100f, 30f), Size(22f, 36f))
    drawOval(accent, Offset(64f, 40f), Size(10f, 18f))
    drawOval(accent, Offset(106f, 40f), Size(10f, 18f))
    drawOval(base, Offset(118f, 108f), Size(42f, 22f))
    face(90f, 74f, eyeOpen, cheer, 26f, sad)
    drawOval(Color(0xFF2B1A12), Offset(84f, 86f), Size(12f, 8f))
}

/**
 * Pink circles inside the round ears sit 2 units lower. The whiskers fan out from the nose centre.
 */
private fun DrawScope.drawBea(eyeOpen: Float, cheer: Float, sad: Boolean = false) {
    val base = Color(0xFFF4C790)
    val accent = Color(0xFFFFF6EA)
    drawOval(base, Offset(52f, 82f), Size(76f, 70f))
    drawCircle(base, 40f, Offset(90f, 72f))
    drawCircle(accent, 24f, Offset(90f, 80f))
    drawCircle(base, 12f, Offset(62f, 42f))
    drawCircle(base, 12f, Offset(118f, 42f))
    drawCircle(Color(0xFFFFC0CB), 6f, Offset(62f, 44f))
    drawCircle(Color(0xFFFFC0CB), 6f, Offset(118f, 44f))
    face(90f, 74f, eyeOpen, cheer, 28f, sad)
    drawCircle(Color(0xFF3A2420), 4f, Offset(90f, 86f))
    drawLine(Ink, Offset(90f, 86f), Offset(72f, 90f), 2f, StrokeCap.Round)
    drawLine(Ink, Offset(90f, 86f), Offset(108f, 90f), 2f, StrokeCap.Round)
}

/**
 * Uses the smallest head and eyeGap 22. The legs are drawn last so they sit over the body's lower
 * edge.
 */
private fun DrawScope.drawSpark(eyeOpen: Float, cheer: Float, sad: Boolean = false) {
    val base = Color(0xFFFFC800)
    val accent = Color(0xFFFF9600)
    drawOval(base, Offset(58f, 70f), Size(64f, 70f))
    drawCircle(base, 34f, Offset(90f, 68f))
    drawOval(accent, Offset(40f, 88f), Size(28f, 18f))
    drawOval(accent, Offset(112f, 88f), Size(28f, 18f))
    drawOval(Color(0xFFFF4B4B), Offset(118f, 58f), Size(28f, 12f))
    face(90f, 68f, eyeOpen, cheer, 22f, sad)
    drawOval(Color(0xFFFF4B4B), Offset(84f, 78f), Size(12f, 10f)) // nariz
    drawLine(Ink, Offset(84f, 132f), Offset(78f, 148f), 4f, StrokeCap.Round) // patitas
    drawLine(Ink, Offset(96f, 132f), Offset(102f, 148f), 4f, StrokeCap.Round)
}

/**
 * Drawing the ears first lets the body and head cover their lower halves.
 */
private fun DrawScope.drawMilo(eyeOpen: Float, cheer: Float, sad: Boolean = false) {
    val base = Color(0xFF7B4B2A)
    val accent = Color(0xFFF3D5B5)
    drawCircle(base, 14f, Offset(58f, 48f))
    drawCircle(base, 14f, Offset(122f, 48f))
    drawOval(base, Offset(48f, 78f), Size(84f, 76f))
    drawCircle(base, 44f, Offset(90f, 70f))
    drawCircle(accent, 28f, Offset(90f, 78f))
    face(90f, 72f, eyeOpen, cheer, 28f, sad)
    drawOval(Color(0xFF3A2420), Offset(82f, 84f), Size(16f, 10f))
}

/**
 * The preview shows Nova, so it renders only the NovaArtwork branch.
 */
@Preview(showBackground = true)
@Composable
private fun CompanionArtworkPreview() {
    EnglishOpenJobTheme {
        Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            CompanionArtwork(
                pet = LearningPets.nova,
                modifier = Modifier.size(180.dp)
            )
        }
    }
}
