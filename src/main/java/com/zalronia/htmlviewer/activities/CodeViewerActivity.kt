/*
 * Takes its title and text only from the shared Constants object, never from the intent, so the
 * caller must set strFileName and sourceCode before starting it; the text is read once in onCreate
 * and shown monospaced.
 */
package com.zalronia.htmlviewer.activities

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalronia.htmlviewer.R
import com.zalronia.htmlviewer.utils.Constants

/** Shows the code that MainActivity read, under the file's name. */
class CodeViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        title = Constants.strFileName
        val txtContent = findViewById<TextView>(R.id.txtContent)
        txtContent.typeface = Typeface.MONOSPACE
        txtContent.text = Constants.sourceCode
    }
}
