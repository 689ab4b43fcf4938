/*
 * Navigation handler that ignores its Screen and returns null; the Nothing? result fits any
 * (Screen) -> T? parameter.
 */
package com.caldelia.englishopenjob.presentation.components

import com.caldelia.englishopenjob.presentation.Screen

/**
 * どの画面に対しても null を返す既定ハンドラ。
 */
private object LearningAppShellNoOpNavigation : (Screen) -> Nothing? {
    override fun invoke(screen: Screen): Nothing? = null
}
