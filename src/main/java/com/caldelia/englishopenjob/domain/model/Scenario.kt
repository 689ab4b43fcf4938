/*
 * Immutable scenario data with steps as a list of string lists and an optional language that
 * defaults to null.
 */
package com.caldelia.englishopenjob.domain.model

data class Scenario(val id: String, val title: String, val icon: String, val intro: String, val steps: List<List<String>>, val language: String? = null)
