package com.caldelia.sdk.core

/**
 * The signed-in subject and the session epoch at one moment; equal snapshots mean the same session.
 */
data class SessionSnapshot(val subject: String, val epoch: Long)
