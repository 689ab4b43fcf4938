package com.caldelia.sdk.core

/**
 * The session was cleared or replaced while a request was under way, so its result is dropped.
 */
class SessionChanged : IllegalStateException("La sesión cambió")
