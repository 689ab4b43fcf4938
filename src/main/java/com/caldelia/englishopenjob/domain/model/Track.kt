/*
 * Immutable value holding five text fields of a track, compared and copied by value.
 */
package com.caldelia.englishopenjob.domain.model

data class Track(val id: String, val name: String, val description: String, val subtitle: String, val icon: String)
