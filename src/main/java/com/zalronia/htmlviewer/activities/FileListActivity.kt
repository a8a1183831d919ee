/*
 * Subclasses pass only a folder under the app's external files directory and an optional
 * extension; onCreate lists that folder once and shows the sorted names of its plain files, one
 * per line.
 */
package com.zalronia.htmlviewer.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalronia.htmlviewer.R

/** Lists the names of the files in one of the app's folders, only those with [extension] if given. */
open class FileListActivity(private val folder: String, private val extension: String? = null) :
    AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        val names = getExternalFilesDir(folder)?.listFiles()
            ?.filter { it.isFile && (extension == null || it.extension == extension) }
            ?.map { it.name }?.sorted()
        // Unavailable storage, a failed listing or no matches all give null or empty here, and
        // each is shown as the no_files string.
        findViewById<TextView>(R.id.txtContent).text =
            if (names.isNullOrEmpty()) getString(R.string.no_files) else names.joinToString("\n")
    }
}
