/*
 * Suspends the calling coroutine until the given drawer has animated fully open.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.material3.DrawerState

/**
 * ドロワーを開く。
 */
internal suspend fun openDrawerAction(drawer: DrawerState) {
    drawer.open()
}
