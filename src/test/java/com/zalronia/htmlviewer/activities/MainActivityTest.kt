package com.zalronia.htmlviewer.activities

import android.widget.LinearLayout
import com.zalronia.htmlviewer.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsAndShowsItsTiles() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (id in listOf(R.id.layoutCodeEditor, R.id.layoutPdfFiles, R.id.layoutEditedFiles, R.id.imgSetting)) {
            assertTrue(activity.findViewById<android.view.View>(id).isShown)
        }
    }
}
