package com.caldelia.englishopenjob.presentation.screens

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

/** Previews a composable once in the light and once in the dark system mode. */
@Preview(name = "Claro", showBackground = true)
@Preview(name = "Oscuro", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class LightDarkPreviews
