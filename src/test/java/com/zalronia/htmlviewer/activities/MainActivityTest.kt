/*
 * Robolectric tests tap MainActivity's tiles and check which screen it starts, what that screen
 * shows and what it left in Constants. Each test gets a new instance and so a freshly set-up
 * activity, idled so that callbacks the ad and consent stubs post to the main looper have run.
 * Started intents are popped one at a time, and shownText builds the named screen from one to read
 * its text.
 */
package com.zalronia.htmlviewer.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zalronia.htmlviewer.R
import com.zalronia.htmlviewer.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** Started, with the first interstitial loaded and the consent form shown. */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * The stubs deliver ad loads, dismissals and consent answers only as posted tasks, so their
     * effects appear after this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Pops the next started intent, or gives null when none is left, so each start is seen once.
     */
    private fun startedScreen() = shadowOf(activity).nextStartedActivity

    /** Starts the screen that MainActivity asked for and returns the text it shows. */
    private fun shownText(intent: Intent): Pair<Activity, String> {
        // The class comes from the intent's component, so one helper serves every screen, and the
        // screen gets the intent as it was sent.
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, intent).setup().get()
        return screen to screen.findViewById<TextView>(R.id.txtContent).text.toString()
    }

    /** Taps the tile, lets a shown interstitial be dismissed and starts the screen it opens. */
    private fun openFromTile(id: Int): Pair<Activity, String> {
        tap(id)
        // If the tap showed the interstitial, the screen starts only once its posted dismissal
        // runs here.
        idle()
        return shownText(startedScreen())
    }

    @Test
    fun startsAndShowsItsTilesAndBanner() {
        for (id in listOf(R.id.layoutCodeEditor, R.id.layoutPdfFiles, R.id.layoutEditedFiles, R.id.imgSetting)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        assertEquals(1, activity.findViewById<FrameLayout>(R.id.layoutAdContainer).childCount)
    }

    @Test
    fun editedFilesTileListsTheEditedFolder() {
        // Files go in before the tap, since the list screen reads the folder only in its onCreate.
        File(activity.getExternalFilesDir("Edited"), "a.html").writeText("a")
        File(activity.getExternalFilesDir("Edited"), "b.css").writeText("b")
        val (screen, text) = openFromTile(R.id.layoutEditedFiles)
        assertTrue(screen is EditedCodeFileActivity)
        // Edited has no extension filter, so both names show, sorted, one per line.
        assertEquals("a.html\nb.css", text)
    }

    @Test
    fun pdfFilesTileListsOnlyThePdfs() {
        // notes.txt shows that the pdf filter drops other extensions.
        for (name in listOf("a.pdf", "b.pdf", "notes.txt")) File(activity.getExternalFilesDir("PDF"), name).writeText(name)
        val (screen, text) = openFromTile(R.id.layoutPdfFiles)
        assertTrue(screen is ConvertedPdfFileActivity)
        assertEquals("a.pdf\nb.pdf", text)
    }

    @Test
    fun emptyFolderSaysThereAreNoFiles() {
        // The screen is built straight from an intent; this test writes no files, so the folder
        // lists nothing.
        val text = shownText(Intent(activity, EditedCodeFileActivity::class.java)).second
        assertEquals(activity.getString(R.string.no_files), text)
    }

    @Test
    fun settingsShowsTheVersion() {
        val (screen, text) = openFromTile(R.id.imgSetting)
        assertTrue(screen is SettingActivity)
        assertEquals("HTML Viewer, version 1.0", text)
    }

    @Test
    fun opensHtmlFromTheDocumentPicker() {
        tap(R.id.layoutCodeEditor)
        val picker = startedScreen()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        assertEquals("text/html", picker.type)
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE))

        val uri = Uri.parse("content://documents/document/42")
        // Every query on the documents authority is answered with one row naming index.min.html,
        // the name that getFileNameFromUri then reads.
        ShadowContentResolver.registerProviderInternal("documents", object : ContentProvider() {
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("index.min.html")) }
            override fun onCreate() = true
            override fun getType(uri: Uri) = null
            override fun insert(uri: Uri, values: ContentValues?) = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
        shadowOf(activity.contentResolver).registerInputStream(uri, "<p>Hi</p>".byteInputStream())
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        // From the picker only the last extension is cut: index.min.html gives index.min and html,
        // and the uri string is kept as the path.
        assertEquals("index.min", Constants.strFileName)
        assertEquals(uri.toString(), Constants.codeFilePath)
        assertEquals("html", Constants.languageExtension)
        val (screen, text) = shownText(startedScreen())
        assertEquals("index.min", screen.title)
        assertEquals("<p>Hi</p>", text)
    }

    @Test
    fun cancelledDocumentPickerOpensNothing() {
        Constants.strFileName = "before"
        tap(R.id.layoutCodeEditor)
        // This call also pops the picker intent, so the last check sees only what followed the
        // cancel.
        shadowOf(activity).receiveResult(startedScreen(), Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("before", Constants.strFileName)
        assertNull(startedScreen())
    }

    /** Runs [block] as on Android 9 with the storage permissions granted. */
    private fun beforeAndroid10(block: () -> Unit) {
        // SDK_INT is static and shared by the whole test run, so it is saved here and put back in
        // finally, even if the block fails.
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            // They are granted up front, so a permission check made during the block finds none
            // missing.
            shadowOf(activity.application).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            block()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun opensHtmlFromTheChooserBeforeAndroid10() = beforeAndroid10 {
        val storage = Environment.getExternalStorageDirectory()
        for (name in listOf("index.min.html", "page.htm", "notes.txt")) File(storage, name).writeText("<b>$name</b>")
        tap(R.id.layoutCodeEditor)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("index.min.html", "page.htm"), List(list.adapter.count) { list.adapter.getItem(it) })

        shadowOf(list).performItemClick(0)
        idle()
        // From the chooser everything after the first dot is cut, so index.min.html gives index,
        // not index.min.
        assertEquals("index", Constants.strFileName)
        assertEquals(File(storage, "index.min.html").absolutePath, Constants.codeFilePath)
        assertEquals("<b>index.min.html</b>", shownText(startedScreen()).second)

        tap(R.id.layoutCodeEditor)
        // The file is deleted after the list was built, so its entry can still be clicked though
        // the file is gone.
        File(storage, "page.htm").delete()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(1)
        idle()
        assertNull(startedScreen())
    }

    @Test
    fun editedFilesBeforeAndroid10CountsAsOneGatedAction() = beforeAndroid10 {
        assertTrue(openFromTile(R.id.layoutEditedFiles).first is EditedCodeFileActivity)
        // Going through the pre-Android 10 route still raises mAdCounter by exactly one.
        assertEquals(1, activity.mAdCounter)
    }

    @Test
    fun everyThirdGatedActionShowsTheInterstitialFirst() {
        tap(R.id.imgSetting)
        // First gated action: the interstitial is shown, and the screen waits for its posted
        // dismissal.
        assertNull(startedScreen())
        idle()
        assertNotNull(startedScreen())

        tap(R.id.layoutEditedFiles)
        assertNotNull(startedScreen())
        tap(R.id.layoutPdfFiles)
        assertNotNull(startedScreen())

        // Fourth action: the count comes round, so the ad shows first again; actions 1 and 4 wait,
        // while 2 and 3 do not.
        tap(R.id.imgSetting)
        assertNull(startedScreen())
        idle()
        assertNotNull(startedScreen())
    }

    @Test
    fun gatedActionWithoutALoadedAdOpensAtOnceAndAsksForAnAd() {
        // With no loaded ad the screen opens at once, and the ad load asked for then is answered
        // by the stub on idle.
        activity.mInterstitialAd = null
        tap(R.id.imgSetting)
        assertNotNull(startedScreen())
        idle()
        assertNotNull(activity.mInterstitialAd)
    }

    @Test
    fun consentFormShowsWhileRequiredThenNotAgain() {
        // With no consent stored, the stub reports REQUIRED, so setup showed this form.
        val form = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(form.isShowing)
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Still one dialog shown in the whole test: once dismissal stored consent, no second form
        // appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
