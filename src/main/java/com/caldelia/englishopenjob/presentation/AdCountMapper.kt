/*
 * Suspending two-argument function that ignores its Unit input and returns the retry count
 * unchanged.
 */
package com.caldelia.englishopenjob.presentation

internal class AdCountMapper : suspend (Unit, Int) -> Int {
    override suspend fun invoke(online: Unit, retryCount: Int): Int = retryCount
}
