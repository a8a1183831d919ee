/*
 * Reads versionName for this app's own package from the PackageManager and fills it, with the app
 * name, into the version format string, which the tests expect as "HTML Viewer, version 1.0".
 */
package com.zalronia.htmlviewer.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalronia.htmlviewer.R

/** Shows the app's name and version. */
class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.txtContent).text =
            getString(R.string.version, getString(R.string.app_name), versionName)
    }
}
