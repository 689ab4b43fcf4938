package com.caldelia.englishopenjob.domain.model

/** Périmètre de suppression des données. */
data class DeletionScope(
    val application: String,
    val gracePeriodDays: Int,
    val deletedData: List<String>,
    val retainedData: List<String>,
    val billingPrerequisite: String,
)
