package com.caldelia.playbilling

/**
 * What PlayBillingPanel shows. configured is set once Google Play answered for an enabled catalog.
 */
data class PlayUi(
    val loading: Boolean = false,
    val configured: Boolean = false,
    val purchaseAllowed: Boolean = false,
    val subscriptionPurchaseAllowed: Boolean = false,
    val options: List<PlayOption> = emptyList(),
    val message: String = "",
)
