/*
 * Holds two fixed composable lambdas: one lays out microphone buttons in a padded, evenly spaced
 * column, and the other wraps that column in a full-screen Surface painted with the theme
 * background.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As an object, its lambda fields are built once and reused on every call.
 */
internal object ComposableSingletonsConversationMicrophoneKt {
    // Shows the microphone button in each of its states, enabled and disabled.
    internal val lambda475437831: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each button gets an empty click callback, so taps do nothing. IDLE appears twice,
            // enabled and disabled, while STARTING and PROCESSING appear only disabled.
            MicrophoneButton(MicrophoneState.IDLE, true, {})
            MicrophoneButton(MicrophoneState.STARTING, false, {})
            MicrophoneButton(MicrophoneState.LISTENING, true, {})
            MicrophoneButton(MicrophoneState.PROCESSING, false, {})
            MicrophoneButton(MicrophoneState.IDLE, false, {})
        }
    }

    /**
     * Passes the column lambda as the Surface content, so the buttons draw over the background
     * color.
     */
    internal val lambda202368116: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = ComposableSingletonsConversationMicrophoneKt.lambda475437831
        )
    }
}
