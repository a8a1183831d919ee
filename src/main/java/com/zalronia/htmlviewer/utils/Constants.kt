/*
 * Process-wide mutable strings, empty until set, carry a file's name, path, text and extension
 * from one screen to the next.
 */
package com.zalronia.htmlviewer.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/** What MainActivity stores for the code viewer. */
object Constants {
    var strFileName = ""
    var codeFilePath = ""
    var sourceCode = ""
    var languageExtension = ""

    /** The document's display name, or the uri's last path segment when the resolver has none. */
    fun getFileNameFromUri(uri: Uri, context: Context): String? {
        // Column 0 is the only column asked for; a null cursor, no row or a null name fall through
        // to the last segment, e.g. 42 for document/42.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0)?.let { return it }
        }
        return uri.lastPathSegment
    }
}
