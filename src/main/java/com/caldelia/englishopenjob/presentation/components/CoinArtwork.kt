/*
 * Draws a small coin on a Canvas and shows it beside a bold single-line amount. CoinAmount passes
 * iconSize to the coin, labels it for accessibility and merges the row's semantics so both are
 * read as one item.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val CoinRim = Color(0xFF895113)
private val CoinFace = Color(0xFFFFCD68)
private val CoinInk = Color(0xFF66410C)

@Composable
fun CoinIcon(modifier: Modifier = Modifier) {
    // A size set earlier in the caller's modifier constrains this 16.dp, so it wins.
    Canvas(modifier = modifier.size(16.dp)) {
        val outline = size.minDimension
        // Rim first, face over it, leaving a ring 0.10 of the shorter side wide: at 16dp, radii
        // 7.52 and 5.92.
        drawCircle(CoinRim, radius = outline * 0.47f)
        drawCircle(CoinFace, radius = outline * 0.37f)
        // Vertical mark through the centre, 0.32 of the side plus round caps.
        drawLine(
            color = CoinInk,
            start = center + Offset(0f, -outline * 0.16f),
            end = center + Offset(0f, outline * 0.16f),
            strokeWidth = outline * 0.10f,
            cap = StrokeCap.Round
        )
    }
}

@Composable
fun CoinAmount(
    value: String,
    modifier: Modifier = Modifier,
    iconSize: Dp = 16.dp,
    style: TextStyle = MaterialTheme.typography.labelMedium
) {
    Row(
        modifier = modifier.semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The coin's label joins the row's merged description with the value.
        CoinIcon(Modifier.size(iconSize).semantics { contentDescription = "Monedas" })
        Text(value, fontWeight = FontWeight.Bold, maxLines = 1, style = style)
    }
}
