package com.caldelia.sdk.security

/** The owner of a set of stored values: a product and a name within it. */
data class DataScope(val product: String, val name: String)
