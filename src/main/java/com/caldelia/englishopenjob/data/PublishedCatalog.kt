package com.caldelia.englishopenjob.data

import com.caldelia.englishopenjob.domain.model.Catalog

/** A published catalog together with its version id. */
data class PublishedCatalog(
    val version: String,
    val catalog: Catalog,
)
