package com.caldelia.sdk.core

/**
 * Where Auth lives and who the client is: tokens must carry [clientId] and [product] as app_id.
 */
data class CoreConfig(val authUrl: String, val clientId: String, val product: String)
