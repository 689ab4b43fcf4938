package com.caldelia.playbilling

import org.json.JSONObject

/**
 * The backend's play/context: whether Google Play sales are on for this account, the obfuscated
 * account id purchases carry, and the products on sale.
 */
internal class PlayCatalog(
    val enabled: Boolean,
    val purchaseAllowed: Boolean,
    val subscriptionPurchaseAllowed: Boolean,
    val accountId: String,
    val products: List<Product>,
) {
    /**
     * basePlanId holds the purchase option id of a one-time product. A blank offerId accepts
     * every offer of the base plan.
     */
    class Product(
        val productId: String,
        val purchaseType: String,
        val basePlanId: String,
        val offerId: String,
        val purchasable: Boolean,
    )

    companion object {
        /**
         * A context issued for another application package is refused.
         */
        fun parse(json: String, packageName: String): PlayCatalog {
            val value = JSONObject(json)
            check(value.optString("packageName") == packageName) {
                "Google Play respondió para otra aplicación. Actualiza la aplicación e inténtalo de nuevo."
            }
            val products = value.optJSONArray("products")
            return PlayCatalog(
                enabled = value.optBoolean("enabled"),
                purchaseAllowed = value.optBoolean("purchaseAllowed"),
                subscriptionPurchaseAllowed = value.optBoolean("subscriptionPurchaseAllowed"),
                accountId = value.optString("accountId"),
                products = List(products?.length() ?: 0) { index ->
                    val product = products!!.getJSONObject(index)
                    Product(
                        productId = product.getString("productId"),
                        purchaseType = product.optString("purchaseType"),
                        basePlanId = product.optString("basePlanId"),
                        offerId = product.optString("offerId"),
                        purchasable = product.optBoolean("purchasable"),
                    )
                },
            )
        }
    }
}
