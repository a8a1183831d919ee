// Stand-in for com.obsez.android.lib.filechooser, which no registry here serves: a small working
// replacement, a dialog that lists a folder. Tapping a folder opens it; tapping a file closes the
// dialog and hands its path to the chosen listener.
package com.obsez.android.lib.filechooser

import android.app.AlertDialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.TextView
import java.io.File

class ChooserDialog(private val context: Context) {
    private var folder = File("/")
    private var dirOnly = false
    private var allowHidden = false
    private var extensions = listOf<String>()
    private var titleFollowsDir = false
    private var displayPath = false
    private var customizePathView: (TextView) -> Unit = {}
    private var chosenListener: (String, File) -> Unit = { _, _ -> }
    private var entries = listOf<File>()
    private val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
    private val pathView = TextView(context)
    private lateinit var dialog: AlertDialog

    fun withStartFile(path: String) = apply { folder = File(path) }

    fun withFilter(dirOnly: Boolean, allowHidden: Boolean, vararg extensions: String) = apply {
        this.dirOnly = dirOnly
        this.allowHidden = allowHidden
        this.extensions = extensions.toList()
    }

    fun titleFollowsDir(followDir: Boolean) = apply { titleFollowsDir = followDir }

    fun displayPath(display: Boolean) = apply { displayPath = display }

    fun customizePathView(customize: (TextView) -> Unit) = apply { customizePathView = customize }

    fun withChosenListener(listener: (String, File) -> Unit) = apply { chosenListener = listener }

    fun build() = apply {
        customizePathView(pathView)
        val builder = AlertDialog.Builder(context).setTitle(folder.name).setAdapter(adapter, null)
        if (displayPath) builder.setView(pathView)
        dialog = builder.create()
    }

    fun show() = apply {
        open(folder)
        dialog.show()
        dialog.listView.setOnItemClickListener { _, _, position, _ ->
            val file = entries[position]
            if (file.isDirectory) {
                open(file)
            } else {
                dialog.dismiss()
                chosenListener(file.absolutePath, file)
            }
        }
    }

    /** Lists the subfolders and, unless dirOnly, the files with the given extensions. */
    private fun open(dir: File) {
        // No entry for the parent folder is listed in this stub, so the dialog only goes deeper,
        // while the real chooser offers one to go back up.
        entries = dir.listFiles().orEmpty()
            .filter { (allowHidden || !it.isHidden) && (it.isDirectory || !dirOnly && it.extension in extensions) }
            .sortedBy { it.name }
        adapter.clear()
        adapter.addAll(entries.map { if (it.isDirectory) it.name + "/" else it.name })
        pathView.text = dir.absolutePath
        if (titleFollowsDir) dialog.setTitle(dir.name)
    }
}
