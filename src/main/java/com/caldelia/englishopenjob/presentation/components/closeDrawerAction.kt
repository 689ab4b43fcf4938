/*
 * Suspends until the given drawer finishes closing, so it must run inside a coroutine.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.material3.DrawerState

/**
 * ドロワーを閉じる。
 */
internal suspend fun closeDrawerAction(drawer: DrawerState) {
    drawer.close()
}
