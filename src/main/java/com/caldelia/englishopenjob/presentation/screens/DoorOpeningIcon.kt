/*
 * Draws a door icon on a Canvas whose opening is driven by a progress value. The composable only
 * sizes the canvas and passes colors to a private DrawScope extension. That extension paints in
 * order: a gradient light fill that fades in, the narrowing door panel, a knob, then the frame
 * outline on top. Progress is clamped to 0..1, so values outside that range draw as fully closed
 * or fully open.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DoorOpeningIcon(
    openProgress: Float,
    modifier: Modifier = Modifier,
    size: Dp = 108.dp,
    frameColor: Color = Color(0xFF182B49),
    doorColor: Color = Color(0xFF1A45AB),
    lightColor: Color = Color(0xFF7FB2FF),
) {
    Canvas(modifier = modifier.size(size)) {
        drawDoorOpeningIcon(
            openProgress = openProgress,
            frameColor = frameColor,
            doorColor = doorColor,
            lightColor = lightColor,
        )
    }
}

private fun DrawScope.drawDoorOpeningIcon(
    openProgress: Float,
    frameColor: Color,
    doorColor: Color,
    lightColor: Color,
) {
    val width = size.width
    val height = size.height
    val doorLeft = width * 0.20f
    val doorTop = height * 0.08f
    val doorBottom = height * 0.92f
    // The doorway spans from 20% to 80% of the width, so doorWidth is 60% of the width.
    val doorWidth = width * 0.80f - doorLeft
    val doorHeight = doorBottom - doorTop
    val cornerRadius = width * 0.03f
    val clampedProgress = openProgress.coerceIn(0f, 1f)

    // Alpha equals progress, so at 0 no light shows and at 0.5 it is half transparent.
    drawRoundRect(
        brush = Brush.verticalGradient(
            colors = listOf(lightColor, Color.White),
            startY = doorTop,
            endY = doorBottom,
        ),
        topLeft = Offset(doorLeft, doorTop),
        size = Size(doorWidth, doorHeight),
        cornerRadius = CornerRadius(cornerRadius, cornerRadius),
        alpha = clampedProgress,
    )

    // The panel narrows and its free edge shrinks vertically to suggest the door swinging open
    val doorPanel = Path().apply {
        val hingeLeft = doorLeft
        // At progress 0 the panel covers the full doorway; at 1 it keeps 1 - 0.78 = 22% of
        // doorWidth.
        val hingeRight = doorLeft + doorWidth * (1f - clampedProgress * 0.78f)
        // At full open, 10% of the door height is taken off both the top and the bottom of the
        // free edge.
        val skew = doorHeight * 0.1f * clampedProgress
        moveTo(hingeLeft, doorTop)
        lineTo(hingeRight, doorTop + skew)
        lineTo(hingeRight, doorBottom - skew)
        lineTo(hingeLeft, doorBottom)
        close()
    }
    drawPath(
        path = doorPanel,
        color = doorColor,
    )
    // The knob x repeats the panel-width formula at 82% of it, so the knob follows the narrowing
    // edge.
    drawCircle(
        color = Color.White,
        radius = width * 0.022f,
        center = Offset(
            x = doorLeft + (doorWidth * (1f - clampedProgress * 0.78f)) * 0.82f,
            y = height * 0.52f,
        ),
    )
    // The frame is drawn last so its stroke covers the edges of the light and the panel.
    drawRoundRect(
        color = frameColor,
        topLeft = Offset(doorLeft, doorTop),
        size = Size(doorWidth, doorHeight),
        cornerRadius = CornerRadius(cornerRadius, cornerRadius),
        style = Stroke(width = width * 0.035f),
    )
}
