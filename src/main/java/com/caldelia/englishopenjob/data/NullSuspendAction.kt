/*
 * Declares a private suspending action that does nothing and always returns null.
 */
package com.caldelia.englishopenjob.data

private suspend fun nullSuspendAction(): Any? = null
