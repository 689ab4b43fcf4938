/*
 * Holds a coin total with an optional generation string beside it.
 */
package com.caldelia.englishopenjob.domain.model

data class AdCoinBalance(val generation: String?, val total: Long)
