/*
 * Keeps one interview resume per account, stored as JSON under a single key in SecureValues scoped
 * by account id. importPdf finds a display name, extracts the PDF text, builds the resume, saves
 * it and returns it with the raw text. read decodes the saved JSON and remove clears it. Every
 * operation runs on the IO dispatcher.
 */
package com.caldelia.englishopenjob.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.google.gson.Gson
import com.caldelia.englishopenjob.domain.usecase.CvInterview
import com.caldelia.englishopenjob.domain.usecase.InterviewResume
import com.caldelia.sdk.security.DataScope
import com.caldelia.sdk.security.SecureValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Guarda localmente un resumen desde CV en PDF para preparar practicas de entrevista.
 */
class InterviewResumeStore(
    context: Context,
    accountId: String?,
) {

    private val app = context.applicationContext
    /**
     * The scope name includes the account id, with "guest" when it is null, so each account gets
     * its own saved resume.
     */
    private val values = SecureValues(
        app,
        DataScope("englishopenjob", "interview-cv-${accountId ?: "guest"}"),
    )
    private val gson = Gson()

    suspend fun read(): InterviewResume? = withContext(Dispatchers.IO) {
        values.get(KEY_RESUME)?.let { gson.fromJson(it, InterviewResume::class.java) }
    }

    suspend fun importPdf(uri: Uri): Pair<InterviewResume, String> = withContext(Dispatchers.IO) {
        // Content URIs use the DISPLAY_NAME column and other schemes use the last path segment. A
        // missing or blank name falls back to "Currículum.pdf".
        val name = if (uri.scheme == "content") {
            app.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
        } else {
            uri.lastPathSegment
        }?.takeIf(String::isNotBlank) ?: "Currículum.pdf"
        val text = CvTextExtractor.extract(app, uri)
        // This throws IllegalArgumentException before the put, so a PDF with no text leaves the
        // previously saved resume unchanged.
        require(text.isNotBlank()) { "El PDF no contiene texto legible." }
        val resume = CvInterview.resume(name, text)
        values.put(KEY_RESUME, gson.toJson(resume))
        resume to text
    }

    suspend fun remove(): Unit = withContext(Dispatchers.IO) {
        // Clears the resume by writing null under the same key.
        values.put(KEY_RESUME, null)
    }

    private companion object {
        const val KEY_RESUME = "resume"
    }
}
