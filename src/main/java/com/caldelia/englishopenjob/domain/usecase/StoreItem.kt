/*
 * Holds a store entry's id, texts and cost; repeatable defaults to false.
 */
package com.caldelia.englishopenjob.domain.usecase

data class StoreItem(
    val id: String,
    val title: String,
    val description: String,
    val cost: Int,
    val repeatable: Boolean = false
)
