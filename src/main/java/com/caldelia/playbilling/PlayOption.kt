package com.caldelia.playbilling

import com.android.billingclient.api.ProductDetails

/**
 * One purchasable choice: a subscription offer, or (offer null) a one-time purchase option.
 */
class PlayOption(
    val details: ProductDetails,
    val offer: ProductDetails.SubscriptionOfferDetails?,
    val label: String,
    val oneTimeToken: String? = null,
    val oneTimeOptionId: String? = null,
)
