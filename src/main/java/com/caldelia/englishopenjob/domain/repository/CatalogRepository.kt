/*
 * Contract for listing learning languages and loading the catalog. selectLanguage returns the
 * catalog for the chosen code, and preferred and remembered codes are kept per user string.
 */
package com.caldelia.englishopenjob.domain.repository

import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.LearningLanguage

interface CatalogRepository {
    suspend fun languages(): List<LearningLanguage>
    suspend fun load(): Catalog
    suspend fun selectLanguage(code: String): Catalog
    fun selectedLanguage(): String
    fun preferredLanguage(user: String): String
    fun rememberLanguage(user: String, code: String)
}
