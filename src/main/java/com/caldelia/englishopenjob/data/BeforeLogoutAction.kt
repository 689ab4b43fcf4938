/*
 * Declares a private suspending action that does nothing and returns Unit.
 */
package com.caldelia.englishopenjob.data

private suspend fun beforeLogoutAction() = Unit
