/*
 * Loads the published language list and per-language catalogs from the public content endpoints,
 * checks them and stores them in the device store, falling back to stored copies only on
 * NETWORK_ERROR failures. selectLanguage saves the new code only after its catalog loads, so a
 * failed load keeps the previous language.
 */
package com.caldelia.englishopenjob.data

import com.google.gson.Gson
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.LearningLanguage
import com.caldelia.englishopenjob.domain.repository.CatalogRepository

class RemoteCatalogRepository(
    private val api: HttpAccountRepository,
    private val cache: DeviceContentStore,
    private val gson: Gson,
) : CatalogRepository {
    override fun selectedLanguage() = cache.language

    override fun rememberLanguage(user: String, code: String) = cache.rememberLanguage(user, code)

    override fun preferredLanguage(user: String) = cache.preferredLanguage(user)

    override suspend fun languages(): List<LearningLanguage> = try {
        gson.fromJson(
            api.getPublicBusiness("/content/languages"),
            Array<LearningLanguage>::class.java,
        ).toList().also {
            // An empty server list throws here, outside the AccountFailure handler, so it is never
            // written to the store.
            require(it.isNotEmpty())
            cache.languages(it)
        }
    } catch (failure: AccountFailure) {
        if (failure.code != "NETWORK_ERROR") throw failure
        cache.languages().ifEmpty { throw failure }
    }

    override suspend fun load(): Catalog = loadCode(cache.language)

    override suspend fun selectLanguage(code: String): Catalog {
        require(languages().any { it.code == code }) { "Ese idioma no está publicado." }
        return loadCode(code).also { cache.language = code }
    }

    private suspend fun loadCode(code: String): Catalog {
        require(code.matches("[a-z]{2,3}(-[A-Z]{2})?".toRegex())) { "Failed requirement." }
        val fallback = cache.catalog(code)
        // A stored catalog is returned without a request only when it is for the active language
        // and the store's enabled and preferLocal checks both pass.
        if (
            fallback != null &&
            cache.language == code &&
            cache.enabled() &&
            cache.preferLocal()
        ) return fallback.catalog
        val published = try {
            gson.fromJson(
                api.getPublicBusiness("/content/catalog?language=$code"),
                PublishedCatalog::class.java,
            )
        } catch (failure: AccountFailure) {
            if (failure.code != "NETWORK_ERROR" || fallback == null) throw failure
            fallback
        }
        // A catalog with no language counts as "en", so a request for "en" accepts it while a
        // request for "es" fails.
        require((published.catalog.language?.code ?: "en") == code) {
            "El servidor devolvió otro idioma."
        }
        // The flat exercise list must match the summed per-lesson counts: lessons holding 3 and 4
        // exercises require exactly 7.
        require(
            published.catalog.lessons.isNotEmpty() &&
                published.catalog.exercises.size ==
                published.catalog.lessons.sumOf { it.exercises.size },
        ) { "Catálogo inválido." }
        cache.catalog(published, code)
        return published.catalog
    }
}
