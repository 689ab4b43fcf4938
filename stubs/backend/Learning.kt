// Stand-in for the maker's business service: synced progress, catalog, offline pack, game and league.
package com.caldelia.stubs.backend

internal class Learning(private val app: BackendServer)
