package com.caldelia.playbilling

/**
 * What PlayBillingPanel shows. loading is on while an operation or a billing flow runs; configured
 * once an enabled catalog is loaded and the billing client is connected.
 */
data class PlayUi(
    val loading: Boolean = false,
    val configured: Boolean = false,
    val purchaseAllowed: Boolean = false,
    val subscriptionPurchaseAllowed: Boolean = false,
    val options: List<PlayOption> = emptyList(),
    val message: String = "",
)
