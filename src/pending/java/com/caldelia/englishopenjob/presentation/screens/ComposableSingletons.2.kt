package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The AnimatedVisibilityScope receiver means this lambda can only run where that scope is
 * supplied, such as AnimatedVisibility content.
 */
internal val titleLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        buildAnnotatedString {
            // Two spans in one Text keep "EnglishOpenJob" a single word with no space, told apart
            // only by color.
            withStyle(SpanStyle(color = DarkTextColor)) {
                append("English")
            }
            withStyle(SpanStyle(color = PrimaryColor)) {
                append("OpenJob")
            }
        },
        fontSize = 36.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = (-0.5).sp,
    )
}

internal val taglineLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Line separator-like accent
        Box(
            modifier = Modifier
                .width(44.dp)
                .height(3.dp)
                .clip(RoundedCornerShape(50))
                .background(PrimaryColor)
        )
        Spacer(Modifier.height(14.dp))
        Text(
            text = "Tu voz. Más oportunidades.",
            color = SubtextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.3.sp
        )
    }
}

/**
 * The fixed 400×700 dp box gives the preview a set canvas size whatever the preview host offers.
 */
internal val previewLambda: @Composable () -> Unit = {
    Box(
        modifier = Modifier.size(400.dp, 700.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // An empty onFinish makes finishing the intro a no-op in the preview.
        IntroScreen(onFinish = {})
    }
}
