/*
 * Checks that PlayCatalog.parse turns a JSON context into its flags and products only when the
 * context names the expected package, and throws IllegalStateException for any other. It also
 * checks that billingPeriodLabel renders ISO 8601 periods in Spanish.
 */
package com.caldelia.playbilling

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PlayCatalogTest {
    /**
     * Purchases are allowed here while subscription purchases are not, and the product's offerId
     * is empty, so the parse must keep each flag and the empty string apart.
     */
    private val context = """{"packageName":"com.caldelia.englishopenjob","enabled":true,"purchaseAllowed":true,
        "subscriptionPurchaseAllowed":false,"accountId":"acc-1","products":[{"productId":"premium",
        "purchaseType":"SUBSCRIPTION","basePlanId":"monthly","offerId":"","purchasable":true}]}"""

    @Test
    fun readsTheContextOfThisPackage() {
        val catalog = PlayCatalog.parse(context, "com.caldelia.englishopenjob")
        assertTrue(catalog.enabled)
        assertTrue(catalog.purchaseAllowed)
        assertFalse(catalog.subscriptionPurchaseAllowed)
        assertEquals("acc-1", catalog.accountId)
        val product = catalog.products.single()
        assertEquals(listOf("premium", "SUBSCRIPTION", "monthly", ""), listOf(product.productId, product.purchaseType, product.basePlanId, product.offerId))
        assertTrue(product.purchasable)
    }

    @Test
    fun refusesAContextForAnotherPackage() {
        assertThrows(IllegalStateException::class.java) { PlayCatalog.parse(context, "com.example.other") }
    }

    @Test
    fun labelsBillingPeriodsInSpanish() {
        // A count of 1 is dropped, so P1M gives "mes". Larger counts keep the number and the
        // plural, and a year joins its months with "y".
        assertEquals("mes", billingPeriodLabel("P1M"))
        assertEquals("3 meses", billingPeriodLabel("P3M"))
        assertEquals("año y 6 meses", billingPeriodLabel("P1Y6M"))
        assertEquals("2 semanas", billingPeriodLabel("P2W"))
        // Text that is not an ISO period comes back unchanged.
        assertEquals("X1M", billingPeriodLabel("X1M"))
    }
}
