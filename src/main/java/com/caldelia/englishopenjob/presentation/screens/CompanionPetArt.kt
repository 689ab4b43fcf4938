package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * If cancelled during the delay, the flag is left true.
 */
private suspend fun flashPop(flag: MutableState<Boolean>) {
    flag.value = true
    delay(160)
    flag.value = false
}
