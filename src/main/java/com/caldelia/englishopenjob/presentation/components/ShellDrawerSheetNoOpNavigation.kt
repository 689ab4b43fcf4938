/*
 * Default handler that drops the Screen and yields null; because Nothing? is a subtype of every
 * nullable type, it fits any (Screen) -> T? slot.
 */
package com.caldelia.englishopenjob.presentation.components

import com.caldelia.englishopenjob.presentation.Screen

/**
 * どの画面に対しても null を返す既定ハンドラ。
 */
private object ShellDrawerSheetNoOpNavigation : (Screen) -> Nothing? {
    override fun invoke(screen: Screen): Nothing? = null
}
