package com.caldelia.englishopenjob.presentation.components

/**
 * マイクボタンの 4 状態。
 */
internal enum class MicrophoneState { IDLE, STARTING, LISTENING, PROCESSING }
