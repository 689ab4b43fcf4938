package com.caldelia.englishopenjob.data

import android.content.Context
import android.net.Uri
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper

/**
 * The text of a CV in PDF, page after page, read by pdfbox-android, whose fonts, glyph lists and
 * cmaps come from the app's assets.
 */
internal object CvTextExtractor {
    fun extract(context: Context, uri: Uri): String {
        PDFBoxResourceLoader.init(context)
        val input = context.contentResolver.openInputStream(uri) ?: error("No se pudo abrir el PDF.")
        return input.use { stream -> PDDocument.load(stream).use { PDFTextStripper().getText(it) } }
    }
}
