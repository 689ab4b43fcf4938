/*
 * Advertising provider whose showRewarded returns false at once, without showing anything.
 */
package com.caldelia.englishopenjob.data

import com.caldelia.englishopenjob.domain.repository.AdvertisingProvider

class UnavailableAdvertising : AdvertisingProvider {
    override suspend fun showRewarded() = false
}
