package com.caldelia.englishopenjob.data

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.ext.SdkExtensions

/**
 * The text of a CV in PDF, page after page, read by the platform's PdfRenderer. No served PDF
 * library runs on both Android and the JVM; the renderer's text API comes with Android 15, or with
 * SDK extension 13 from Android 12 on, and elsewhere the import says so.
 */
internal object CvTextExtractor {
    fun extract(context: Context, uri: Uri): String {
        check(Build.VERSION.SDK_INT >= 35 || Build.VERSION.SDK_INT >= 31 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) >= 13) {
            "Esta versión de Android no puede leer el texto de un PDF."
        }
        val file = context.contentResolver.openFileDescriptor(uri, "r") ?: error("No se pudo abrir el PDF.")
        // The renderer owns the descriptor and closes it.
        return PdfRenderer(file).use { pdf ->
            (0 until pdf.pageCount).joinToString("\n") { index ->
                pdf.openPage(index).use { page -> page.textContents.joinToString("\n") { it.text } }
            }
        }
    }
}
