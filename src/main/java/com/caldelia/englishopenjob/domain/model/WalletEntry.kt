/*
 * One wallet change: an Int delta, which may be negative, with its reason and date text.
 */
package com.caldelia.englishopenjob.domain.model

data class WalletEntry(val delta: Int, val reason: String, val date: String)
