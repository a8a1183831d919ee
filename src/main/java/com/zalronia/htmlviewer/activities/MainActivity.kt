/*
 * Serves as the home screen that sends taps to four places: an HTML file opened in the code
 * viewer, the converted PDF list, the edited files list and settings. The settings, PDF,
 * edited-files and pre-Q file-picker paths share one ad gate, which shows an interstitial when
 * mAdCounter is 0 and one is loaded, then navigates once the ad is dismissed. A chosen file is
 * read into the shared Constants fields before CodeViewerActivity starts, because that screen
 * reads them. onCreate asks for consent info and begins loading the first ad before wiring the
 * buttons.
 */
package com.zalronia.htmlviewer.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.obsez.android.lib.filechooser.ChooserDialog
import com.zalronia.htmlviewer.R
import com.zalronia.htmlviewer.utils.AdaptiveBanner
import com.zalronia.htmlviewer.utils.Constants
import com.zalronia.htmlviewer.utils.VersionChecker
import java.io.File
import java.io.FileNotFoundException

class MainActivity : AppCompatActivity() {

    /**
     * Stays null until a load succeeds, after a failed load and after destroyInterstitialAd; each
     * gate checks it to choose between showing the ad and navigating at once.
     */
    internal var mInterstitialAd: InterstitialAd? = null
    private var adRequest: AdRequest? = null
    /**
     * One counter for every gated action, so taps on different buttons advance the same cycle;
     * with adToShowAt = 3 it goes 0→1→2→3→reset to 0, so an ad is tried on the 1st, 4th, 7th…
     * gated action.
     */
    internal var mAdCounter = 0
    internal val adToShowAt = 3
    /**
     * Assigned in setConsentForm, which onCreate runs first; loadForm reads it later inside
     * callbacks.
     */
    private lateinit var consentInformation: ConsentInformation
    private var consentForm: ConsentForm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Consent Form
        setConsentForm()

        // Load first interstitial ad
        loadInterstitialAd()


        val layoutCodeEditor = findViewById<LinearLayout>(R.id.layoutCodeEditor)
        val layoutPdfFiles = findViewById<LinearLayout>(R.id.layoutPdfFiles)
        val layoutEditedFiles = findViewById<LinearLayout>(R.id.layoutEditedFiles)
        val imgSetting = findViewById<ImageView>(R.id.imgSetting)

        layoutCodeEditor.setOnClickListener {
            getFileFromDeviceStorage()
        }
        layoutPdfFiles.setOnClickListener {

            // On Q and above no storage permission is requested; below Q both permissions must be
            // granted first, and only onGranted is handled here, so a refusal does not open the
            // screen.
            if (VersionChecker.isAndroidQOrAbove) {
                pdfFileActivityWithAds()
            } else {
                //Run time permission
                Permissions.check(
                    this, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), null, null, object : PermissionHandler() {
                        override fun onGranted() {
                            pdfFileActivityWithAds()
                        }
                    }
                )
            }
        }
        imgSetting.setOnClickListener {
            // Ads
            if (mAdCounter == 0) {
                // With an ad ready, navigation waits for the dismissal callback; without one, the
                // screen opens now and a new load starts so a later cycle may have an ad.
                if (mInterstitialAd != null) {
                    mInterstitialAd!!.show(this)
                } else {
                    goToSettingActivity()
                    destroyInterstitialAd()
                    loadInterstitialAd()
                }

                // The safe call skips this when no ad is held; when one was shown, dismissal opens
                // settings, drops the used ad and loads the next.
                mInterstitialAd?.fullScreenContentCallback = object :
                    FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        goToSettingActivity()
                        destroyInterstitialAd()
                        loadInterstitialAd()
                    }
                }
            } else {
                goToSettingActivity()
            }

            // Advances on every tap, whether or not an ad appeared.
            mAdCounter++
            if (mAdCounter == adToShowAt) {
                mAdCounter = 0
            }

        }
        layoutEditedFiles.setOnClickListener {

            if (VersionChecker.isAndroidQOrAbove) {
                goToEditedFileActivity()
            } else {
                //Run time permission
                Permissions.check(
                    this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), null, null, object : PermissionHandler() {
                        override fun onGranted() {
                            goToEditedFileActivity()
                        }
                    })
            }
        }
        val frameBannerAd = findViewById<FrameLayout>(R.id.layoutAdContainer)
        AdaptiveBanner.show(this, frameBannerAd)
    }

    internal fun goToSettingActivity() {
        val intent = Intent(this, SettingActivity::class.java)
        // CLEAR_TOP reuses an existing SettingActivity in the task instead of stacking a second
        // one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }


    /**
     * Follows the same gate as the settings button, except the fresh ad load starts before the
     * activity is launched.
     */
    internal fun goToEditedFileActivity() {

        // Ads
        if (mAdCounter == 0) {
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(this)
            } else {
                destroyInterstitialAd()
                loadInterstitialAd()
                val intent = Intent(this@MainActivity, EditedCodeFileActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }

            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    destroyInterstitialAd()
                    loadInterstitialAd()
                    val intent = Intent(this@MainActivity, EditedCodeFileActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            }
        } else {
            val intent = Intent(this, EditedCodeFileActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        mAdCounter++
        if (mAdCounter == adToShowAt) {
            mAdCounter = 0
        }
    }

    private fun getFileFromDeviceStorage() {
        // On Q and above the system document picker is used, limited to text/html, and its result
        // goes through launchActivityForResult, which has no ad gate; below Q the legacy chooser
        // runs after the permission grant.
        if (VersionChecker.isAndroidQOrAbove) {
            //For Showing specific Extension File in Scope storage use below code
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.type = "text/html"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.flags = intent.flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
            launchActivityForResult.launch(intent)
        } else {
            //Run time permission
            Permissions.check(
                this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), null, null, object : PermissionHandler() {
                    override fun onGranted() {
                        showFilePicker()
                    }
                }
            )
        }
    }

    /**
     * Reached both directly on Q and above and from the permission callback below Q.
     */
    internal fun pdfFileActivityWithAds() {
        // Ads
        if (mAdCounter == 0) {
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(this@MainActivity)
            } else {
                goToConvertedPdfFileActivity()
                destroyInterstitialAd()
                loadInterstitialAd()
            }

            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    goToConvertedPdfFileActivity()
                    destroyInterstitialAd()
                    loadInterstitialAd()
                }
            }
        } else {
            goToConvertedPdfFileActivity()
        }

        mAdCounter++
        if (mAdCounter == adToShowAt) {
            mAdCounter = 0
        }
    }

    private fun goToConvertedPdfFileActivity() {
        val intent = Intent(this, ConvertedPdfFileActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    private fun showFilePicker() {
        ChooserDialog(this)
            .withStartFile(Environment.getExternalStorageDirectory().absolutePath)
            .withFilter(false, false, "html", "htm")
            .titleFollowsDir(true)
            .displayPath(true)
            .customizePathView { pathView -> pathView.gravity = Gravity.END }
            .withChosenListener { path, _ ->


                // Strip the directory and the extension to get the bare file name
                val slashPosition = path.lastIndexOf("/")
                // For "/sdcard/docs/page.v2.html": nameWithExtension is "page.v2.html", the split
                // gives ["page","v2","html"] and strFileName becomes "page"; everything after the
                // first dot is dropped.
                val nameWithExtension = path.substring(slashPosition + 1)
                val strFileNameArray = nameWithExtension.split("\\.".toRegex()).toTypedArray()
                val strFileName = strFileNameArray[0]

                // Stored before the gate so the shared state already holds the name and path
                // whichever branch later opens the viewer.
                Constants.strFileName = strFileName
                Constants.codeFilePath = path



                // Ads
                if (mAdCounter == 0) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd!!.show(this@MainActivity)
                    } else {
                        // path is captured, so the same file is opened whether the ad is skipped or
                        // dismissed.
                        getCodeFromPath(path)
                        destroyInterstitialAd()
                        loadInterstitialAd()
                    }

                    // When the ad is shown, the file is only read after the ad is dismissed.
                    mInterstitialAd?.fullScreenContentCallback = object :
                        FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            getCodeFromPath(path)
                            destroyInterstitialAd()
                            loadInterstitialAd()
                        }
                    }
                } else {
                    getCodeFromPath(path)
                }

                // The counter moves on each file chosen here, as it does for the button taps.
                mAdCounter++
                if (mAdCounter == adToShowAt) {
                    mAdCounter = 0
                }
            }
            .build()
            .show()
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts; a
     * cancelled pick or a result with no URI does nothing.
     */
    private val launchActivityForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult: ActivityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            activityResult.data?.data?.also { uri ->
                var fileName = Constants.getFileNameFromUri(uri, this)!!
                // Only the last extension is removed here: "index.min.html" becomes "index.min",
                // and "README" stays unchanged.
                fileName = if (fileName.contains(".")) {
                    fileName.substring(0, fileName.lastIndexOf("."))
                } else {
                    fileName
                }
                Constants.strFileName = fileName
                // On this path codeFilePath holds a content URI string, while the pre-Q chooser
                // stores a plain file path; getCodeFromPath picks how to parse the string by the
                // same version check.
                Constants.codeFilePath = uri.toString()
                getCodeFromPath(uri.toString())
            }
        }
    }

    /**
     * Turns the string into a URI, opens it through the content resolver and, only if a stream was
     * obtained, stores the whole text and opens the viewer; a FileNotFoundException or a null
     * stream leaves the screen as it is.
     */
    internal fun getCodeFromPath(pathUri: String) {
        val uri: Uri =
            if (VersionChecker.isAndroidQOrAbove) Uri.parse(pathUri) else Uri.fromFile(File(pathUri))
        val inputStream = try { contentResolver.openInputStream(uri) } catch (e: FileNotFoundException) { null }
        if (inputStream != null) {
            // Reads the entire file into memory as UTF-8, and use closes the reader afterwards.
            Constants.sourceCode = inputStream.bufferedReader().use { it.readText() }
            goToCodeViewerActivity()
        }
    }

    private fun goToCodeViewerActivity() {
        // Set every time because the viewer reads the language from Constants, not from the
        // intent.
        Constants.languageExtension = "html"
        val intent = Intent(this@MainActivity, CodeViewerActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    internal fun loadInterstitialAd() {
        // Load an ad.
        adRequest = AdRequest.Builder().build()
        // Loading is asynchronous, so mInterstitialAd stays null until onAdLoaded; until then, or
        // after a failure, the gates navigate directly.
        InterstitialAd.load(this, getString(R.string.interstitial_ad), adRequest!!, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }
        })
    }

    /** Setting Consent Form */
    private fun setConsentForm() {
        // Consent info is refreshed on each onCreate; the form is loaded only when the update
        // succeeds and a form is available, and update errors are ignored by the empty lambda.
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(this, params,
            { if (consentInformation.isConsentFormAvailable) loadForm() }, {})
    }

    private fun loadForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            { form ->
                consentForm = form
                // The form is shown only while consent is REQUIRED; after it closes, loadForm runs
                // again and re-checks the status, so the form comes back only if consent is still
                // required.
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    form.show(
                        this@MainActivity
                    ) {
                        loadForm()
                    }
                }
            }, { })
    }


    /**
     * Only drops the references; a new ad appears only through a later loadInterstitialAd call,
     * which each gate makes after using or skipping an ad.
     */
    internal fun destroyInterstitialAd() {
        mInterstitialAd = null
        adRequest = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the ad reference when the activity goes away.
        destroyInterstitialAd()
    }
}
