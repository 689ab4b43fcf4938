/*
 * Closes the drawer and returns only once DrawerState finishes its close animation or is
 * cancelled.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.material3.DrawerState

/**
 * ドロワーを閉じる。
 */
internal suspend fun closeDrawerSheetAction(drawer: DrawerState) {
    drawer.close()
}
