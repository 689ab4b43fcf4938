package com.caldelia.englishopenjob.presentation.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.Answer
import com.caldelia.englishopenjob.domain.model.LearningPet
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import kotlin.math.abs
import kotlin.math.sin
import kotlin.random.Random

private const val WALK_MS = 2600
private val ConfettiColors = listOf(Color(0xFFFFC800), Color(0xFFFF4B4B), Color(0xFF58CC02), Color(0xFF29B6F6), Color(0xFFAB47BC))

/**
 * The pet walks once along the bottom of the space it is given, bobbing at each step, with
 * confetti falling while it celebrates, and then calls onFinished. Each new feedback starts a new
 * walk. scale multiplies the pet's 96 dp; a tap on the pet calls onTap.
 */
@Composable
fun WalkingMascot(
    pet: LearningPet,
    mood: CompanionMood,
    modifier: Modifier = Modifier,
    scale: Int = 1,
    feedback: Answer? = null,
    onTap: () -> Unit = {},
    onFinished: () -> Unit = {}
) {
    val walk = remember(feedback) { Animatable(0f) }
    val finished by rememberUpdatedState(onFinished)
    LaunchedEffect(feedback) {
        walk.animateTo(1f, tween(WALK_MS, easing = LinearEasing))
        finished()
    }
    val confetti = remember(feedback) {
        List(24) {
            WalkConfetti(
                x = Random.nextFloat(),
                speed = 0.6f + Random.nextFloat() * 0.8f,
                size = 3f + Random.nextFloat() * 4f,
                color = ConfettiColors[it % ConfettiColors.size],
                drift = Random.nextFloat() * 2f - 1f,
                delay = Random.nextFloat() * 0.4f
            )
        }
    }
    BoxWithConstraints(modifier) {
        val petSize = 96.dp * scale
        val t = walk.value
        if (mood == CompanionMood.CELEBRATE) {
            Canvas(Modifier.fillMaxSize()) {
                confetti.forEach {
                    // Each piece falls from the top once its delay has passed, drifting sideways.
                    val fall = ((t - it.delay) * it.speed).coerceAtLeast(0f)
                    if (t >= it.delay && fall in 0f..1f) {
                        val x = (it.x + it.drift * fall * 0.1f) * size.width
                        drawCircle(it.color, it.size * density, Offset(x, fall * size.height))
                    }
                }
            }
        }
        // The pet bobs as it steps; a sad pet walks without bobbing.
        val bob = if (mood == CompanionMood.SAD) 0f else abs(sin(t * 24f)) * 8f
        Box(
            Modifier
                .align(Alignment.BottomStart)
                .offset(x = (maxWidth - petSize) * t, y = -bob.dp)
        ) {
            CompanionArtwork(pet, Modifier.size(petSize), animated = false, mood = mood, onTap = onTap)
        }
    }
}

@Preview(showBackground = true, heightDp = 320)
@Composable
private fun WalkingMascotPreview() {
    EnglishOpenJobTheme(content = CompanionGuideComposableSingletons.celebratingMascotOnBackground)
}
