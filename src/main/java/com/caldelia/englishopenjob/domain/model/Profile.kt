/*
 * Every field has a default, so Profile() yields a full starting profile with no badge or
 * companion.
 */
package com.caldelia.englishopenjob.domain.model

data class Profile(
    val name: String = "",
    val level: Int = 0,
    val track: String = "job",
    val profession: String = "programming",
    val minutes: Int = 10,
    val motivation: String = "Conseguir trabajo",
    val badge: String? = null,
    val theme: String = "forest",
    val companion: String? = null,
)
