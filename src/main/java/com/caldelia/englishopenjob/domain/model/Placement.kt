/*
 * Holds a level number together with its at value as text.
 */
package com.caldelia.englishopenjob.domain.model

data class Placement(val level: Int, val at: String)
