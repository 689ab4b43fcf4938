package com.caldelia.englishopenjob.domain.usecase

/**
 * Borrador breve de respuesta de entrevista.
 * Cuando falta un dato, deja un marcador corto y visible en vez de inventarlo.
 */
data class InterviewReplyDraft(
    val text: String,
    val tip: String
)
