package com.caldelia.playbilling

/**
 * Spanish text for a Google Play billing period in ISO 8601 form: P1M is "mes", P3M "3 meses",
 * P1Y6M "año y 6 meses". A period it cannot read is returned as it is.
 */
internal fun billingPeriodLabel(period: String): String {
    val match = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?").matchEntire(period) ?: return period
    val units = listOf("año" to "años", "mes" to "meses", "semana" to "semanas", "día" to "días")
    return match.groupValues.drop(1).zip(units)
        .filter { (count, _) -> count.isNotEmpty() && count.toInt() > 0 }
        .joinToString(" y ") { (count, unit) -> if (count.toInt() == 1) unit.first else "$count ${unit.second}" }
        .ifEmpty { period }
}
