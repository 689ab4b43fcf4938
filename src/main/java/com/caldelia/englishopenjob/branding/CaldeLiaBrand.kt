/*
 * Draws the app's logo image clipped to 16 dp rounded corners and centred in a box sized by the
 * caller's modifier. CaldeLiaLogo is a thin alias that forwards its modifier to
 * EnglishOpenJobLogo.
 */
package com.caldelia.englishopenjob.branding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.R

@Composable
fun EnglishOpenJobLogo(
    modifier: Modifier = Modifier.size(72.dp),
    badgeColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
) {
    // The clip is chained after the caller's modifier, so the rounded corners follow whatever size
    // the caller sets. The image fills the box, and ContentScale.Fit keeps its aspect ratio inside
    // it.
    Box(modifier = modifier.clip(RoundedCornerShape(16.dp)), contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(id = R.drawable.ic_vokentra),
            contentDescription = "EnglishOpenJob Logo",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

@Composable
fun CaldeLiaLogo(modifier: Modifier = Modifier.size(72.dp)) {
    // Only the modifier varies here. Both colour arguments are passed as Color.Unspecified, the
    // same as EnglishOpenJobLogo's defaults.
    EnglishOpenJobLogo(
        modifier = modifier,
        badgeColor = Color.Unspecified,
        contentColor = Color.Unspecified,
    )
}
