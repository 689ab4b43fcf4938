/*
 * Holds one ad placement rule: placement, format, ad unit and interval in seconds.
 */
package com.caldelia.sdk.ads

internal data class AdRule(val placement: String, val format: String, val adUnit: String, val intervalSeconds: Int)
