package com.caldelia.englishopenjob.data

import com.caldelia.englishopenjob.domain.game.GameWorld
import com.caldelia.englishopenjob.domain.model.Catalog

/** Downloaded content and account state kept on the device. */
data class OfflinePack(
    val userId: String,
    val version: String,
    val catalog: Catalog,
    val worlds: List<GameWorld>,
    /** Downloaded game world rows. */
    val gameWorlds: List<DownloadedWorld>,
    /** Server-reported premium expiry. */
    val premiumValidUntil: String,
    val downloadedAt: String,
    /** App-level UI language; null when none has been chosen. */
    val language: String? = null,
)
